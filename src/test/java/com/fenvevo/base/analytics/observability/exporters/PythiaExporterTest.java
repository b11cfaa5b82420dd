/*
 * Runs PythiaExporter's suspending export inside a blocking coroutine and reads what it logged
 * under the Pythia tag. It checks that the os.type parameter comes out as platform_name and the
 * context's domain as log_domain, after the event name.
 */
package com.fenvevo.base.analytics.observability.exporters;

import static org.junit.Assert.assertEquals;

import au.com.alrirex.AppTestRunner;
import com.fenvevo.observabilitylib.core.ExportContext;
import com.fenvevo.observabilitylib.core.LogDomain;
import com.fenvevo.observabilitylib.core.LogParameterValue;
import com.fenvevo.observabilitylib.tracking.event.LogEvent;
import com.fenvevo.observabilitylib.tracking.event.LogLevel;
import com.fenvevo.pythia.kit.Pythia;
import java.util.Collections;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class PythiaExporterTest {
	@Test
	public void eventIsLoggedWithOldKeysAndItsDomain() throws Exception {
		PythiaExporter exporter = new PythiaExporter(new Pythia(), new PythiaExporterLogMapper());
		LogEvent event = new LogEvent(LogLevel.INFO, "ev", Collections.singletonMap("os.type",
				(LogParameterValue) new LogParameterValue.StringLiteral("android")));
		ExportContext context = new ExportContext(new LogDomain("pay"));
		// Java reaches the suspend export through runBlocking by passing the block's continuation
		// straight on, so the log is written before the next line reads it.
		BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> exporter.export(event, context, cont));
		// Robolectric's ShadowLog captures Log calls, and only the first entry under the tag is
		// compared.
		ShadowLog.LogItem item = ShadowLog.getLogsForTag("Pythia").get(0);
		assertEquals("ev {platform_name=android, log_domain=pay}", item.msg);
	}
}
