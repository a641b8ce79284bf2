/* Stand-in for the pen SDK's DataReceiver. */
package com.belravan.penlet;

public interface DataReceiver {
}
