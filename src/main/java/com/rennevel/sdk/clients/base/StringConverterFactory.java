/*
 * Retrofit converter factory that turns any response body into a String. responseBodyConverter
 * returns a converter for every type, so when registered it takes all response types. The
 * converter reads the body line by line and joins the lines, then closes the body whether or not
 * reading failed.
 */
package com.rennevel.sdk.clients.base;

import com.rennevel.sdk.others.LogTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class StringConverterFactory extends Converter.Factory {
    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }
    public StringConverterFactory() {
    }

    /**
     * Reads with the platform default charset of InputStreamReader.
     */
    final class ConfigurationServiceConverter implements Converter<ResponseBody, String> {
        @Override
        public String convert(ResponseBody value) throws IOException {
            String result;
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(value.byteStream()));
                LogTool.log("StringConverterFactory", br.toString());
                StringBuilder builder=new StringBuilder();
                String currentLine="";
                // readLine drops line terminators, so "a\nb" becomes "ab"; an empty body gives "".
                while ((currentLine = br.readLine()) != null) {
                    builder.append(currentLine);
                }
                result = builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
                // a read error reaches the caller as the failure it is
                throw e;
            } finally {
                // Closing here releases the connection on success and on a read failure alike.
                value.close();
            }
            return result;
        }
    }

    /**
     * Not an override, so Retrofit never calls it; it returns the same converter for any type.
     */
    public Converter<ResponseBody, String> fromResponseBody(Type type, Annotation[] annotations) {
        return new ConfigurationServiceConverter();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // It never returns null, so factories registered after this one are never asked for
        // response bodies.
        return new ConfigurationServiceConverter();
    }
}
