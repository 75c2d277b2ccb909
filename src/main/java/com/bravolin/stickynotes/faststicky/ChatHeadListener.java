package com.bravolin.stickynotes.faststicky;

/**
 * Told by ChatHeadManager when the chat head is dragged and when it is dropped on the delete mark.
 */
public interface ChatHeadListener {
    /**
     * @param moving true while the head is dragged, false once it is let go
     * @param deltaX distance moved from where the drag began, in pixels
     * @param deltaY distance moved from where the drag began, in pixels
     */
    void onPositionChanged(boolean moving, int deltaX, int deltaY);

    void onClosed();
}
