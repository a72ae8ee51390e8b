/*
 * Part of the host (Robolectric runs the app): Robolectric's setup of the classes an Android
 * sandbox loads, with one change. android-all carries a few classes of Android's own old Apache
 * HTTP client (org.apache.http.conn.ssl.SSLSocketFactory and the socket factory interfaces it
 * implements), which a sandbox may take in place of the Apache HTTP client the app is built with;
 * a DefaultHttpClient's https request then fails with IncompatibleClassChangeError. Here every
 * org.apache.http class comes from the class path, where the pom puts the client before
 * android-all, as one consistent library. Named in
 * src/test/resources/META-INF/services/org.robolectric.config.AndroidConfigurer.
 */
package com.soltetix.stubs.robolectric;

import org.robolectric.annotation.Config;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.ShadowProviders;

public class ApacheHttpFromClassPath extends AndroidConfigurer {

	public ApacheHttpFromClassPath(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void withConfig(InstrumentationConfiguration.Builder builder, Config config) {
		super.withConfig(builder, config);
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
