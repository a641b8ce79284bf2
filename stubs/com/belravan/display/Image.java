/* Stand-in for the pen SDK's Image. */
package com.belravan.display;

public class Image {
}
