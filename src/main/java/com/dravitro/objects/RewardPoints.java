package com.dravitro.objects;

/**
 * Reply of GetRewardsService: the server's status code, the year-to-date savings and the gas reward
 * points, all as text. A null status code means the call failed.
 */
public class RewardPoints {
    private String statusCode;
    private String yearToDateSavings;
    private String gasRewardPoints;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getYearToDateSavings() {
        return yearToDateSavings;
    }

    public void setYearToDateSavings(String yearToDateSavings) {
        this.yearToDateSavings = yearToDateSavings;
    }

    public String getGasRewardPoints() {
        return gasRewardPoints;
    }

    public void setGasRewardPoints(String gasRewardPoints) {
        this.gasRewardPoints = gasRewardPoints;
    }
}
