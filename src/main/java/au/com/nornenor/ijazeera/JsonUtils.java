/*
 * Reads and writes JSON with Jackson's ObjectMapper, either into typed lists such as categories,
 * regions and products, or into untyped maps and lists. Every loader that takes a File first
 * checks that the file exists and logs the path if it does not. Every reader starts with an empty
 * container, or a new SavedScheme, and keeps it when parsing throws. It prints the stack trace
 * instead of passing the error on, so callers get that default rather than an exception for
 * missing or malformed input.
 */
package au.com.nornenor.ijazeera;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public final class JsonUtils {

	/**
	 * Deserialises a JSON array whose elements map onto Category fields. The collectionType call
	 * supplies the element type that Java generics erase at runtime.
	 */
	public static ArrayList<Category> loadCategories(File jsonFile) {
		ArrayList<Category> categories = new ArrayList<Category>();
		if (!jsonFile.exists()) {
			Log.e("iJazeera", "file not found " + jsonFile.getAbsolutePath());
			return categories;
		}
		try {
			ObjectMapper mapper = new ObjectMapper();

			categories = mapper.readValue(jsonFile, TypeFactory.collectionType(
					ArrayList.class, Category.class));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return categories;
	}

	/**
	 * Parses a JSON array string such as ["a","b"] into a String list. Malformed JSON ends in the
	 * catch and returns an empty list.
	 */
	public static ArrayList<String> parseStringList(String jsonArray) {

		ArrayList<String> stringArray = new ArrayList<String>();

		try {
			ObjectMapper mapper = new ObjectMapper();

			stringArray = mapper.readValue(jsonArray, TypeFactory
					.collectionType(ArrayList.class, String.class));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return stringArray;
	}

	/**
	 * Serialises obj to filePath, replacing any existing file. Failures are only logged, so
	 * callers cannot tell whether the write happened.
	 */
	public static void saveToFile(Object obj, String filePath) {
		try {
			ObjectMapper mapper = new ObjectMapper();

			mapper.writeValue(new File(filePath), obj);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("iJazeera", "failed save file " + filePath);
		}
	}

	/**
	 * The element type is Object, so Jackson builds each JSON object as a LinkedHashMap. Its
	 * values carry whatever JSON types Jackson assigns, regardless of the declared
	 * String-to-String generic type.
	 */
	public static ArrayList<HashMap<String, String>> parseMapList(String jsonArray) {
		ArrayList<HashMap<String, String>> mapArray = new ArrayList<HashMap<String, String>>();

		try {
			ObjectMapper mapper = new ObjectMapper();

			mapArray = mapper.readValue(jsonArray, TypeFactory.collectionType(
					ArrayList.class, Object.class));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mapArray;
	}

	@SuppressWarnings("unchecked")
	public static LinkedHashMap<String, ArrayList<String>> loadLinkedMap(
			File jsonFile) {
		LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();
		if (!jsonFile.exists()) {
			Log.e("iJazeera", "file not found " + jsonFile.getAbsolutePath());
			return map;
		}
		try {
			ObjectMapper mapper = new ObjectMapper();

			// Untyped reading turns a JSON object into a LinkedHashMap, which keeps the file's key
			// order. If the root is not an object, the cast throws inside the try and the empty
			// map is returned.
			map = (LinkedHashMap<String, ArrayList<String>>) mapper.readValue(jsonFile, Object.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public static ArrayList<LinkedHashMap<String, Object>> loadObjectList(
			File jsonFile) {
		// Each JSON object in the array becomes a LinkedHashMap whose keys follow the file's
		// order.
		ArrayList<LinkedHashMap<String, Object>> objects = new ArrayList<LinkedHashMap<String, Object>>();
		if (!jsonFile.exists()) {
			Log.e("iJazeera", "file not found " + jsonFile.getAbsolutePath());
			return objects;
		}
		try {
			ObjectMapper mapper = new ObjectMapper();

			objects = mapper.readValue(jsonFile, TypeFactory.collectionType(
					ArrayList.class, Object.class));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return objects;
	}

	/**
	 * Inner lists are read as raw ArrayLists, so their elements are whatever Jackson's untyped
	 * binding yields for each JSON number, not checked against Integer.
	 */
	public static ArrayList<ArrayList<Integer>> parseNestedIntLists(
			String jsonArray) {

		ArrayList<ArrayList<Integer>> intArrays = new ArrayList<ArrayList<Integer>>();

		try {
			ObjectMapper mapper = new ObjectMapper();

			intArrays = mapper.readValue(jsonArray,
					TypeFactory.collectionType(ArrayList.class,
							ArrayList.class));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return intArrays;

	}

	public static ArrayList<Region> loadRegions(File jsonFile) {
		ArrayList<Region> regions = new ArrayList<Region>();
		if (!jsonFile.exists()) {
			Log.e("iJazeera", "file not found " + jsonFile.getAbsolutePath());
			return regions;
		}
		try {
			ObjectMapper mapper = new ObjectMapper();

			regions = mapper.readValue(jsonFile, TypeFactory.collectionType(
					ArrayList.class, Region.class));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return regions;
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, String> parseStringMap(String jsonMap) {

		HashMap<String, String> map = new HashMap<String, String>();

		try {
			ObjectMapper mapper = new ObjectMapper();

			// Uses the same untyped reading as the file loaders, but from a string. The
			// LinkedHashMap it yields keeps the JSON key order even though the return type is
			// HashMap.
			map = (LinkedHashMap<String, String>) mapper.readValue(jsonMap, Object.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	public static ArrayList<ProdTree> loadProdTrees(File jsonFile) {
		ArrayList<ProdTree> treeList = new ArrayList<ProdTree>();
		if (!jsonFile.exists()) {
			Log.e("iJazeera", "file not found " + jsonFile.getAbsolutePath());
			return treeList;
		}
		try {
			ObjectMapper mapper = new ObjectMapper();

			treeList = mapper.readValue(jsonFile, TypeFactory.collectionType(
					ArrayList.class, ProdTree.class));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return treeList;
	}

	public static ArrayList<ProductDetails> loadProductDetails(File jsonFile) {
		ArrayList<ProductDetails> productList = new ArrayList<ProductDetails>();
		if (!jsonFile.exists()) {
			Log.e("iJazeera", "file not found " + jsonFile.getAbsolutePath());
			return productList;
		}
		try {
			ObjectMapper mapper = new ObjectMapper();

			productList = mapper.readValue(jsonFile, TypeFactory
					.collectionType(ArrayList.class, ProductDetails.class));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return productList;
	}

	@SuppressWarnings("unchecked")
	public static LinkedHashMap<String, ArrayList<LinkedHashMap<String, Object>>> loadNestedMap(
			File jsonFile) {
		LinkedHashMap<String, ArrayList<LinkedHashMap<String, Object>>> map = new LinkedHashMap<String, ArrayList<LinkedHashMap<String, Object>>>();
		if (!jsonFile.exists()) {
			Log.e("iJazeera", "file not found " + jsonFile.getAbsolutePath());
			return map;
		}
		try {
			ObjectMapper mapper = new ObjectMapper();

			// Only the outer level is cast. The inner lists and maps are Jackson's untyped
			// structures, and their value types are not checked.
			map = (LinkedHashMap<String, ArrayList<LinkedHashMap<String, Object>>>) mapper.readValue(jsonFile, Object.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Reads the same shape as loadLinkedMap, by the same steps.
	 */
	@SuppressWarnings("unchecked")
	public static LinkedHashMap<String, ArrayList<String>> loadStringListMap(
			File jsonFile) {
		LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();
		if (!jsonFile.exists()) {
			Log.e("iJazeera", "file not found " + jsonFile.getAbsolutePath());
			return map;
		}
		try {
			ObjectMapper mapper = new ObjectMapper();

			map = (LinkedHashMap<String, ArrayList<String>>) mapper.readValue(jsonFile, Object.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public static LinkedHashMap<String, String> loadStringMap(File jsonFile) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		if (!jsonFile.exists()) {
			Log.e("iJazeera", "file not found " + jsonFile.getAbsolutePath());
			return map;
		}
		try {
			ObjectMapper mapper = new ObjectMapper();

			map = (LinkedHashMap<String, String>) mapper.readValue(jsonFile, Object.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Unlike the list loaders, a missing or unreadable file yields a freshly constructed
	 * SavedScheme rather than an empty collection.
	 */
	public static SavedScheme loadSavedScheme(File jsonFile) {
		SavedScheme scheme = new SavedScheme();
		if (!jsonFile.exists()) {
			Log.e("iJazeera", "file not found " + jsonFile.getAbsolutePath());
			return scheme;
		}
		try {
			ObjectMapper mapper = new ObjectMapper();

			scheme = mapper.readValue(jsonFile, SavedScheme.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return scheme;
	}

	public static ArrayList<ColourObject> loadColourObjects(File jsonFile) {
		ArrayList<ColourObject> colours = new ArrayList<ColourObject>();
		if (!jsonFile.exists()) {
			Log.e("iJazeera", "file not found " + jsonFile.getAbsolutePath());
			return colours;
		}
		try {
			ObjectMapper mapper = new ObjectMapper();

			colours = mapper.readValue(jsonFile, TypeFactory.collectionType(
					ArrayList.class, ColourObject.class));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return colours;
	}
}
