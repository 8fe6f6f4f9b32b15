package com.quabelix.first.kiss.APKAssets;

public final class R
{
    private R() {}
}
