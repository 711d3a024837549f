/*
 * Flattens a parsed file into one map keyed by group paths joined by "::". Each group is walked
 * twice, under its plain path and under a path with its position among same-named siblings, such
 * as "::A(0)", and both walks recurse, so deeper keys mix plain and indexed segments. Keywords
 * become entries through the default modeler, custom modelers add entries for whole groups, and
 * each plain group path gets a ":count" entry.
 */
package com.melsato.parser;

import com.melsato.Closure;
import com.melsato.CollectionUtils;
import com.melsato.Transformer;

import java.util.HashMap;
import java.util.Map;

public class ParserFlatMap
{
	private final CollectionUtils collectionUtils;
	private final Transformer<ParserKeyword, String> defaultModeler;
	/**
	 * Keyed by index-free paths, so one modeler registered for "::A::B" applies to every B under
	 * every A.
	 */
	private final Map<String, Transformer<Object, String>> customModelers;

	public ParserFlatMap(CollectionUtils collectionUtils)
	{
		this(collectionUtils, new DefaultKeywordModeler(collectionUtils), new HashMap<String, Transformer<Object, String>>());
	}

	public ParserFlatMap(
			CollectionUtils collectionUtils, 
			Transformer<ParserKeyword, String> defaultModeler,
			Map<String, Transformer<Object, String>> customModelers)
	{
		this.collectionUtils = collectionUtils;
		this.defaultModeler = defaultModeler;
		this.customModelers = customModelers;
	}

	public Map<String, Object> getFlattened(ParserFile file)
	{
		Map<String,Object> flattened = new HashMap<String,Object>();
		buildFlattened(file, flattened);
		return flattened;
	}

	private void buildFlattened(ParserFile file, Map<String,Object> flattened)
	{
		Map<String,Integer> indexMap = new HashMap<String,Integer>();
		// Empty prefixes make every top-level key start with "::", as in "::A".
		Closure<AugmentedParserGroup> groupClosure = groupClosure("", "", indexMap, flattened);

		AugmentedParserFile augmentedFile = new AugmentedParserFile(file);

		collectionUtils.forAllDo(augmentedFile.groups(), groupClosure);
	}

	private Closure<AugmentedParserGroup> groupClosure(
			final String keyPrefix, 
			final String basePrefix,
			final Map<String,Integer> indexMap,
			final Map<String, Object> flattened)
	{
		return new Closure<AugmentedParserGroup>()
		{
			@Override
			public void execute(AugmentedParserGroup group)
			{
				String groupName = group.original().getGroupName();
				String newPrefix = appendPrefix(keyPrefix, groupName);
				String newBasePrefix = appendPrefix(basePrefix, groupName);
				int index = index(groupName, indexMap);
				// For the second top-level group named A the index is 1, giving "::A(1)".
				String newIndexedPrefix = appendPrefix(keyPrefix, index, groupName);

				// Each walk gets its own fresh index map, so a subgroup gets the same number in
				// both walks and numbering restarts under each parent group.
				Map<String,Integer> subgroupIndexMap = new HashMap<String,Integer>();
				Closure<AugmentedParserGroup> groupClosure = groupClosure(newPrefix, newBasePrefix, subgroupIndexMap, flattened);

				Map<String,Integer> indexedSubgroupIndexMap = new HashMap<String,Integer>();
				Closure<AugmentedParserGroup> indexedGroupClosure = groupClosure(newIndexedPrefix, newBasePrefix, indexedSubgroupIndexMap, flattened);

				handleCustom(newPrefix, newBasePrefix, group, flattened);
				handleCustom(newIndexedPrefix, newBasePrefix, group, flattened);
				
				// A keyword named k under "::A" lands at "::A::k", so when keys repeat the last
				// one written replaces the earlier ones.
				collectionUtils.forAllDo(group.keywords(), keywordClosure(newPrefix, flattened));
				collectionUtils.forAllDo(group.keywords(), keywordClosure(newIndexedPrefix, flattened));

				collectionUtils.forAllDo(group.subgroups(), groupClosure);
				collectionUtils.forAllDo(group.subgroups(), indexedGroupClosure);

				increment(groupName, indexMap);
				// The count is read after the increment, so after two groups named A, "::A:count"
				// holds 2.
				flattened.put(countAppended(newPrefix), index(groupName, indexMap));
			}
		};
	}

	private static int index(String name, Map<String, Integer> indexMap)
	{
		if (indexMap.containsKey(name))
		{
			return indexMap.get(name);
		}
		else
		{
			indexMap.put(name, 0);
			return 0;
		}
	}

	private static void increment(String name, Map<String,Integer> indexMap)
	{
		// Requires index to have registered the name first; otherwise unboxing the missing value
		// throws NullPointerException.
		indexMap.put(name, indexMap.get(name) + 1);
	}

	private void handleCustom(String key, String baseKey, AugmentedParserGroup group, Map<String, Object> flattened)
	{
		if (customModelers.containsKey(baseKey))
		{
			Transformer<Object, String> customModeler = customModelers.get(baseKey);
			// The modeler receives the wrapped group rather than the ParserGroup, and its result
			// is stored under the group's own path.
			String transformResult = customModeler.transform(group);
			flattened.put(key, transformResult);
		}
	}

	private Closure<ParserKeyword> keywordClosure(final String keyPrefix, final Map<String, Object> flattened)
	{
		return new Closure<ParserKeyword>()
		{
			@Override
			public void execute(ParserKeyword keyword)
			{
				String key = appendPrefix(keyPrefix, keyword.getKeywordName());
				flattened.put(key, getModel(keyword));
			}
		};
	}

	private Object getModel(ParserKeyword keyword)
	{
		return defaultModeler.transform(keyword);
	}

	private static String appendPrefix(String root, String s)
	{
		return root + "::" + s;
	}

	private static String appendPrefix(String root, int index, String s)
	{
		return root + "::" + s + '(' + index + ')';
	}

	private static String countAppended(String root)
	{
		return root + ":count";
	}
}
