package com.belravan.paperreplay;

import com.belravan.storage.PenletStorage;

import java.io.IOException;

public final class Indexes
{
    public static void setStorage( PenletStorage storage ) { }
    public static void regenerate() throws IOException { }
}
