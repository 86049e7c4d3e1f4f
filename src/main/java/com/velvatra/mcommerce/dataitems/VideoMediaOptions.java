package com.velvatra.mcommerce.dataitems;

/**
 * A video option of an action-based media response. Nothing reads its contents.
 */
public class VideoMediaOptions {
}
