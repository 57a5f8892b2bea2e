/*
 * Empty base type that every event class in this package extends.
 */
package com.event;

abstract public class Event
{
}
