/*
 * A class with no members and no behavior.
 */
package com.zendatro.weathercastermini.net;

public class CSVLoaderHandler
{
}
