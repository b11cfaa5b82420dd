/*
 * Tests ConfigurationClient's discovery fetch against a local HTTPS server. A keytool-made
 * self-signed key serves both sides of TLS, the server answers the well-known OpenID configuration
 * path, and the default HttpsURLConnection socket factory is swapped for the test and restored
 * afterwards. A second fetch to a port with nothing listening must fail with the network login
 * error. fetch bridges the Kotlin suspend function into Java with a hand-made continuation and
 * pumps the main looper until it resumes.
 */
package com.fenvevo.identity.auth.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import au.com.alrirex.AppTestRunner;
import com.fenvevo.identity.auth.data.network.model.LoginFlowError;
import com.fenvevo.identity.helper.AuthErrorHelper;
import com.fenvevo.identity.helper.MonitoringHelper;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import net.openid.appauth.AuthorizationServiceConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

/** The SDK's DI scope builds the client through its Toothpick factory; the client asks AppAuth for the OpenID discovery. */
@RunWith(AppTestRunner.class)
public class ConfigurationClientTest {

	/**
	 * Calls the suspend function with a continuation that only stores what resumeWith receives,
	 * either the value or a Result.Failure, and the call must report suspension. The loop idles
	 * the main looper and sleeps 25 ms up to 400 times, about 10 seconds, and returns null if
	 * nothing arrived.
	 */
	private static Object fetch(ConfigurationClient client, String url) throws InterruptedException {
		Object[] result = new Object[1];
		// The $tapbiz suffix is how Kotlin names an internal member for Java callers.
		Object now = client.fetchConfiguration$tapbiz(url, new Continuation<AuthorizationServiceConfiguration>() {
			@Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
			@Override public void resumeWith(Object r) { result[0] = r; }
		});
		assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), now);
		for (int i = 0; i < 400 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return result[0];
	}

	/**
	 * Runs the JDK's keytool to make a PKCS12 store with one RSA key pair for localhost. It then
	 * loads that store as both key material and trust anchors, so a client using this context
	 * accepts the server's own certificate.
	 */
	private static SSLContext selfSigned(Path dir) throws Exception {
		Path store = dir.resolve("k.p12");
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost",
				"-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "secret").start();
		// A nonzero keytool exit code fails the test here rather than later, when the store is
		// loaded.
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store)) { keys.load(in, "secret".toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return tls;
	}

	@Test
	public void fetchesTheDiscoveryDocumentOrFailsWithALoginFlowError() throws Exception {
		// Binds MonitoringHelper and AuthErrorHelper instances in the identity scope so that
		// getInstance can build the client.
		Scope scope = Toothpick.openScope("identity");
		scope.installModules(new Module() {{
			bind(MonitoringHelper.class).toInstance(new MonitoringHelper());
			bind(AuthErrorHelper.class).toInstance(new AuthErrorHelper());
		}});
		ConfigurationClient client = scope.getInstance(ConfigurationClient.class);

		SSLContext tls = selfSigned(Files.createTempDirectory("oidc"));
		// Port 0 lets the system pick a free port, which the issuer URL then reads back from the
		// server address.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		String issuer = "https://localhost:" + server.getAddress().getPort() + "/auth";
		// A minimal discovery document whose endpoints all sit under the issuer, so the parsed
		// token and authorization endpoints can be compared with issuer-based URIs.
		byte[] doc = ("{\"issuer\":\"" + issuer + "\",\"authorization_endpoint\":\"" + issuer + "/authorize\","
				+ "\"token_endpoint\":\"" + issuer + "/token\",\"jwks_uri\":\"" + issuer + "/certs\","
				+ "\"response_types_supported\":[\"code\"],\"subject_types_supported\":[\"public\"],"
				+ "\"id_token_signing_alg_values_supported\":[\"RS256\"]}").getBytes(StandardCharsets.UTF_8);
		server.createContext("/auth/.well-known/openid-configuration", exchange -> {
			exchange.sendResponseHeaders(200, doc.length);
			exchange.getResponseBody().write(doc);
			exchange.close();
		});
		server.start();
		SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
		// Setting the default factory makes HttpsURLConnection clients trust the self-signed key.
		// The finally block restores the previous factory, stops the server and closes the scope
		// even when the assertions fail.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		try {
			AuthorizationServiceConfiguration config = (AuthorizationServiceConfiguration) fetch(client, issuer);
			assertEquals(Uri.parse(issuer + "/token"), config.tokenEndpoint);
			assertEquals(Uri.parse(issuer + "/authorize"), config.authorizationEndpoint);
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(before);
			server.stop(0);
			Toothpick.closeScope("identity");
		}

		// Binding a socket on port 0 and closing it yields a port that is very likely free, so the
		// second fetch meets a refused connection. The client built earlier is reused after the
		// scope is closed.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
		Object failed = fetch(client, "https://localhost:" + closed + "/auth");
		// resumeWith received Kotlin's boxed Result.Failure, and its exception must be the
		// NetworkError singleton.
		assertSame(LoginFlowError.NetworkError.INSTANCE, ((Result.Failure) failed).exception);
	}
}
