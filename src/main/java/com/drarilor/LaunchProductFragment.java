package com.drarilor;

public class LaunchProductFragment extends Event {
}
