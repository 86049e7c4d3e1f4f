package com.dravitro.objects;

/**
 * Reply of CustomerReadyService: the lane given to the device (1 = A, 2 = B, -1 = the call failed)
 * and its position ("Queue" while it waits for a lane).
 */
public class CustomerReady {
    private int lane;
    private String position;

    public int getLane() {
        return lane;
    }

    public void setLane(int lane) {
        this.lane = lane;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
