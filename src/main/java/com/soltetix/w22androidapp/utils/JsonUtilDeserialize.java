/*
 * Converts between Java objects and JSON text through one lazily created Jackson ObjectMapper,
 * which every method gets from getInstance(), so all share its settings. serialize writes an
 * object to a string. The deserialize overloads read a string into either a plain Class or a
 * TypeReference, which keeps generic element types such as a List of beans. A Jackson or I/O
 * failure prints a stack trace and yields null instead of being thrown to the caller.
 */
package com.soltetix.w22androidapp.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JsonUtilDeserialize {
	
	/**
	 * Created on first use by getInstance() and reused after that for the life of the process.
	 */
	private static ObjectMapper objectMapper = null;
	
	public static ObjectMapper getInstance() {
		// Unknown JSON properties are ignored rather than failing, so a payload with extra fields
		// still maps onto a class that lacks them.
		if (objectMapper == null) {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationConfig.
                    Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}
		return objectMapper;
	}
	
	public static String serialize(Object object) {
		// On a generation, mapping or I/O failure, any partly written text is dropped and null is
		// returned, so callers must check for null.
		Writer stringWriter = new StringWriter();
		try {
			getInstance().writeValue(stringWriter, object);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
			return null;
		} catch (JsonMappingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return stringWriter.toString();
	}
	
	
	public static <T> T deserialize(String json, Class<T> clazz) {
		// Stays null when readValue throws, so malformed JSON or a type mismatch comes back as
		// null rather than as an exception.
		T t = null;
        try {
                t = getInstance().readValue(json , clazz);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(" Gson", "JsonParseException when serialize object to json");
        } 
        return t;
	}
	
	public static <T> T deserialize(Activity activity,String json, Class<T> clazz) {
		T t = null;
		try {
			t = getInstance().readValue(json , clazz);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("parseHttpTypeReference deserialize JSONException", "\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ucce3!");
		} 
		return t;
	}
	public static <T> T deserialize(Context activity,String json, Class<T> clazz) {
		T t = null;
		try {
			t = getInstance().readValue(json , clazz);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("parseHttpTypeReference deserialize JSONException", "\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ucce3!");
		} 
		return t;
	}
	
	public static <T> T deserialize(Activity activity,String json, TypeReference<T> typeRef) {
		T t = null;
		try {
			t = getInstance().readValue(json , typeRef);
		} catch (Exception e) {
			Log.i("parseHttpTypeReference deserialize JSONException", "\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ucce3!");
			e.printStackTrace();
		} 
		return t;
	}
	
	public static <T> T deserialize(Context activity,String json, TypeReference<T> typeRef) {
		T t = null;
		try {
			t = getInstance().readValue(json , typeRef);
		} catch (Exception e) {
			Log.i("parseHttpTypeReference deserialize JSONException", "\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ucce3!");
			e.printStackTrace();
		} 
		return t;
	}

	
	/**
	 * Only parse errors, mapping errors and other IOExceptions are caught here; an unchecked
	 * exception from readValue reaches the caller instead of becoming null.
	 */
	public static <T> T deserialize(String json, TypeReference<T> typeRef) {
		T t = null;
        try {
                t = getInstance().readValue(json, typeRef);
        } catch (JsonParseException e) {
                e.printStackTrace();
        } catch (JsonMappingException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        }
        return t;
	}
	
	
}
