package com.drarilor;

public class LaunchOrderHistoryFragment extends Event {

    public LaunchOrderHistoryFragment() {
    }
}
