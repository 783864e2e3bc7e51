package com.zendatro.weathercastermini.feeds;

import org.json.JSONObject;

/**
 * A data member that can populate itself from a JSON object.
 */
public interface IJsonDataMember extends IDataMember
{
  /**
   * Unlike the void XML parse methods, this one reports its outcome as a boolean.
   */
  boolean parse(final JSONObject jsonObject);
}
