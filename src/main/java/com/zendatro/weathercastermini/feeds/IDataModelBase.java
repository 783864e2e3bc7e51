package com.zendatro.weathercastermini.feeds;

import java.util.concurrent.TimeUnit;

import org.xml.sax.InputSource;

public interface IDataModelBase extends IDataMember
{
    IDataMember getCurrentModelFeed(
        IDataMember callableParameter, long maxAgeMilliseconds
    );

    FeedTraceTag getFeedTraceTag();

    long getLastUpdateTime();

    @Override
    boolean isAvailable();

    /*===========================================================================================*/
	/**
	 * Parses a string of XML data into this object
	 * after a successful parse, the object will be populated
	 * with data
	 * 
	 * When passing in a string, be aware that Android runs in UTF-16
	 * meaning each character takes 2 bytes as apposed to one
	 */
    void parse(String pData);
    void parse(InputSource pData);

    boolean refreshModelFeed(IDataMember callableParameter, long maxAgeMilliseconds);

    boolean refreshModelFeedDelayed(
        IDataMember callableParameter, long maxAgeMilliseconds, long delay, TimeUnit unit
    );

    String toPrettyString();

    @Override
    String toString();

    IDataMember updateModelFeed(final IDataMember callableParameter);
}
