/*
 * Network helpers: a fixed HTTP proxy address, and a connection opener that checks the connection
 * type against the URL's scheme.
 */
package es.sw.viva.share.service;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionFactory {

	public static Proxy getProxy() {
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.6.1.14",8080));
	}
	
	/**
	 * The casts only assert the type, because the declared return type is URLConnection. Any
	 * scheme other than http or https gets the plain connection. The proxy from getProxy is not
	 * applied here.
	 */
	public static URLConnection getConnection(URL url) throws IOException{
		if (url.getProtocol().equalsIgnoreCase("http")) {
			return (HttpURLConnection) url.openConnection();
		}
		if (url.getProtocol().equalsIgnoreCase("https")) {
			return (HttpsURLConnection) url.openConnection();
		}else{
			return url.openConnection();
		}
	}
}
