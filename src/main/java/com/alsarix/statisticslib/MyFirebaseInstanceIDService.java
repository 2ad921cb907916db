/*
 * A class with no members.
 */
package com.alsarix.statisticslib;

public class MyFirebaseInstanceIDService {
}
