/*
 * Declares an empty class with no fields or methods.
 */
package com.lorrodex.whysoul.third;

public class UserInfo {
}
