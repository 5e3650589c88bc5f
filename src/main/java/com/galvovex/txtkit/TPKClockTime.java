package com.galvovex.txtkit;

/**
 * Time of an animation step, held by TPKAnimRenderInfo.
 */
public class TPKClockTime
{
}
