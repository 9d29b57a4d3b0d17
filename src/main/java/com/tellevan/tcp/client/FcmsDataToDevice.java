/*
 * Declares an empty public class with no fields or methods.
 */
package com.tellevan.tcp.client;

public class FcmsDataToDevice {
}
