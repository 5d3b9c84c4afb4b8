package com.tencent.mtt.browser.window;

/** Stand-in for the host's page snapshot options (the host's own capture settings). */
public class PageSnapshot
{
    public static class Params
    {
    }
}
