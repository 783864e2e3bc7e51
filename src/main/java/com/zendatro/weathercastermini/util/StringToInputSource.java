package com.zendatro.weathercastermini.util;

import java.io.StringReader;

import org.xml.sax.InputSource;

public final class StringToInputSource {

    public static InputSource is(final String pString) {
        return new InputSource(new StringReader(pString));
    }

    private StringToInputSource() {
        // no one can ever construct this object
    }


}
