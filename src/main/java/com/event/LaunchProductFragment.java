/*
 * Event with no data; its type alone tells subscribers what it means.
 */
package com.event;

public class LaunchProductFragment extends Event {
}
