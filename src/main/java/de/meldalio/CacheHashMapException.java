package de.meldalio;

/**
 * Exception that can be thrown by the {@link CacheHashMap}.
 */
public class CacheHashMapException extends RuntimeException
{
	/**
	 * Unchecked, so callers need not declare or catch it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of the exception.
	 */
	public CacheHashMapException()
	{
		super();
	}

	/**
	 * Creates a new instance of the exception.
	 * 
	 * @param detailMessage
	 *            The message of the exception.
	 */
	public CacheHashMapException(String detailMessage)
	{
		super(detailMessage);
	}
}
