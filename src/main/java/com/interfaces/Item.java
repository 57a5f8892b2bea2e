package com.interfaces;

/*
 * Interface to represent an item in a list.
 */
public interface Item {
   public boolean isSection();
}
