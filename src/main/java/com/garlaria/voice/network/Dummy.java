/*
 * Declares an empty public class with no fields or methods.
 */
package com.garlaria.voice.network;

public class Dummy {
}
