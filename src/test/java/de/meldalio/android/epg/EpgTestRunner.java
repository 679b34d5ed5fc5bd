/*
 * Supplies the Robolectric runner that keeps the org.apache.http package and its SSLSocketFactory
 * class out of the sandbox class loader, so those classes come from the ordinary test classpath.
 */
package de.meldalio.android.epg;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of every Robolectric test: the sandbox keeps Apache HttpClient 4.5's own
 * classes, not android-all's old org.apache.http ones (https would fail otherwise).
 */
public class EpgTestRunner extends RobolectricTestRunner
{
	public EpgTestRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		// Starts from the default configuration for the method, so every other instrumentation
		// rule stays as it is and only these two exclusions are added.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
				.build();
	}
}
