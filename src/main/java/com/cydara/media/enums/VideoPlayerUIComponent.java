/*
 * One constant for each piece of the player screen that can be addressed, from the title and
 * controllers to touch handling.
 */
package com.cydara.media.enums;

/**
 * Parts of the player screen that setUIStatus and updateUI address.
 */
public enum VideoPlayerUIComponent {
    TITLE,
    FULL_SCREEN_BUTTON,
    PLAYER_UICONTROLLER,
    TIME_SHIFT_PLAYER_UICONTROLLER,
    SETTING_UICONTROLLER,
    INTERACTIVE_LIVE_UICONTROLLER,
    USHAPE,
    LIVE_MR,
    TOUCH
}
