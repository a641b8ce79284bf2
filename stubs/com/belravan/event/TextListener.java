/* Stand-in for the pen SDK's handwriting input: a written word, as the pen recognised it. */
package com.belravan.event;

public interface TextListener {
    void textEntered(String text);
}
