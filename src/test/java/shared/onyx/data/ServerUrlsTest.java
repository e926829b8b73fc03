package shared.onyx.data;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import fendelor.apps.navBrowser.AppTestRunner;

import fendelor.rating.Settings;

@RunWith(AppTestRunner.class)
public class ServerUrlsTest {

	@After
	public void builtInServer() {
		Settings.getInstance().remove("serverUrl");
	}

	@Test
	public void secureEndpointsUseHttpsOnTheBuiltInServer() {
		ServerUrls urls = ServerUrls.getInstance();
		assertEquals("https://lic.trailview.example/trailview2/api/tour/", urls.buildUrl(ServerUrls.tourApi));
		assertEquals("https://lic.trailview.example/net", ServerUrls.getNetRoot());
		assertEquals("https://lic.trailview.example/wiki/index.php/Karten_Pakete?useskin=iphone", urls.buildUrl(ServerUrls.mapPackagesWiki));
	}

	@Test
	public void aPlainHttpServerSettingKeepsHttp() {
		Settings.getInstance().set("serverUrl", "http://127.0.0.1:8080/");
		assertEquals("http://127.0.0.1:8080/routing/route?", ServerUrls.getInstance().buildUrl(ServerUrls.routeApi));
	}
}
