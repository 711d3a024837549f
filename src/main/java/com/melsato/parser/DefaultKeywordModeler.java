/*
 * Turns a parsed keyword into one string by joining the string form of each of its arguments, and
 * serves as the default keyword model when a file is flattened.
 */
package com.melsato.parser;

import com.melsato.Closure;
import com.melsato.CollectionUtils;
import com.melsato.Transformer;

class DefaultKeywordModeler implements Transformer<ParserKeyword, String>
{
	private final CollectionUtils collectionUtils;

	DefaultKeywordModeler(CollectionUtils collectionUtils)
	{
		this.collectionUtils = collectionUtils;
	}

	@Override
	public String transform(ParserKeyword source)
	{
		return text(source, collectionUtils);
	}

	private static String text(final ParserKeyword keyword, CollectionUtils collectionUtils)
	{
		final StringBuilder buffer = new StringBuilder(200);
		Closure<ParserArgument> closure = new Closure<ParserArgument>()
		{
			@Override
			public void execute(ParserArgument argument)
			{
				buffer.append(text(argument));
				buffer.append(", ");
			}
		};
		Closure<ParserArgument> lastClosure = new Closure<ParserArgument>()
		{
			@Override
			public void execute(ParserArgument argument)
			{
				buffer.append(text(argument));
			}
		};	
		// The two closures differ only in the trailing ", " separator, and forAllDoLast decides
		// which argument gets which, so arguments "a" and "b" yield "a, b" when the second closure
		// runs only on the last one.
		collectionUtils.forAllDoLast(keyword.getArguments(), closure, lastClosure);
		return buffer.toString();
	}

	private static String text(ParserArgument argument)
	{
		return argument.getArgumentString();
	}
}
