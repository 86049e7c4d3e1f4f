package com.velvatra.mobile.enums;

/**
 * How much LibraryLog prints: a message is printed when the current level's number is at least the
 * number of the message's level, so ERROR prints the least and DEBUG the most.
 */
public enum LogLevel {
    ERROR(1), WARNING(2), INFO(3), DEBUG(4);

    private final int level;

    LogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
