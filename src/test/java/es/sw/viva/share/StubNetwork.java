/*
 * JUnit rule giving each test a running stub server; a test can stop it early through the server
 * field to make network calls fail.
 */
package es.sw.viva.share;

import org.junit.rules.ExternalResource;

import stubserver.Host;
import stubserver.StubServer;

/** A test's network: the stub server (see stubserver.Host), up before the test and stopped after it. */
public class StubNetwork extends ExternalResource {

	StubServer server;

	@Override
	protected void before() throws Throwable {
		server = Host.start();
	}

	@Override
	protected void after() {
		server.stop();
	}
}
