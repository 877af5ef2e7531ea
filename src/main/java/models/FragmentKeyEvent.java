package models;

/**
 * Posted on the event bus when a page of the home screen passes on a key press.
 */
public class FragmentKeyEvent {
}
