package com.drarilor;

public interface EventRunnable {

    void run(Event event);

}
