/*
 * Response payload for one offer's media: its id, description, sound and image URLs, a playAudio
 * flag and a list of video options. Every member is a plain field with a getter and setter, with
 * no checks or derived values. Fields left unset keep Java defaults: 0 for offerId, false for
 * playAudio, and null for the strings and the list.
 */
package com.velvatra.mcommerce.vo;

import com.velvatra.mcommerce.dataitems.VideoMediaOptions;
import com.velvatra.mobile.vo.BaseResponse;

import java.util.List;

public class ActionBasedMediaResponse extends BaseResponse{

    private long offerId;
    private boolean playAudio;
    private String offerDescription;
    private String offerSoundUrl;
    private String offerImageUrl;

    /**
     * The setter stores the caller's list reference and the getter returns that same reference, so
     * later changes to the list show through both.
     */
    private List<VideoMediaOptions> videoMediaOptions;

    public long getOfferId() {
        return offerId;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public boolean isPlayAudio() {
        return playAudio;
    }

    public void setPlayAudio(boolean playAudio) {
        this.playAudio = playAudio;
    }

    public String getOfferDescription() {
        return offerDescription;
    }

    public void setOfferDescription(String offerDescription) {
        this.offerDescription = offerDescription;
    }

    public String getOfferSoundUrl() {
        return offerSoundUrl;
    }

    public void setOfferSoundUrl(String offerSoundUrl) {
        this.offerSoundUrl = offerSoundUrl;
    }

    public String getOfferImageUrl() {
        return offerImageUrl;
    }

    public void setOfferImageUrl(String offerImageUrl) {
        this.offerImageUrl = offerImageUrl;
    }

    public List<VideoMediaOptions> getVideoMediaOptions() {
        return videoMediaOptions;
    }

    public void setVideoMediaOptions(List<VideoMediaOptions> videoMediaOptions) {
        this.videoMediaOptions = videoMediaOptions;
    }
}
