package com.drarilor;

abstract public class Event
{
}
