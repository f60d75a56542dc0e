/*
 * Lists the post kinds that OnQueueClickListener's more and share callbacks receive.
 */
package app.core.common;

/** The kinds of post that the feed draws, as HomeFragment tells them apart. */
public enum PostType {
    IMAGE, TEXT, TEXT_COLOR, AUDIO, DOC, MAP, UNKNOWN, URL, YOUTUBE
}
