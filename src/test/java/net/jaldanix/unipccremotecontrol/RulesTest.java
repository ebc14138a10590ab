/*
 * Checks rules that need no screen: how Common.FilterServerList merges found servers into the
 * saved list, how RC_ServerInfoContentHandler turns discovery XML into found servers, and how
 * RC_Task.getXmlValue reads one tag. Each test fills Common's static lists directly and reads them
 * back; AppTest empties them before each test.
 */
package net.jaldanix.unipccremotecontrol;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RulesTest extends AppTest {

	/**
	 * Port 18252 and account "user" match the defaults that the discovery test expects the handler
	 * to fill in.
	 */
	private static RC_ServerInfo found(String name, String ip, String mac) {
		RC_ServerInfo server = server(name, ip, 18252);
		server.ServerMAC = mac;
		return server;
	}

	@Test
	public void filterServerListDropsRepeatsAndMergesByName() {
		// Two replies named A: the earlier one is dropped and the later one kept, so the result is
		// B then A, with A's MAC "last". The found list itself ends up equal to the merged list.
		Common.m_FoundServerList.addAll(Arrays.asList(found("A", "10.0.0.1", "first"), found("B", "10.0.0.2", ""),
				found("A", "10.0.0.1", "last")));
		Common.FilterServerList();
		assertEquals(2, Common.m_ServerList.size());
		assertEquals(Common.m_FoundServerList, Common.m_ServerList);
		assertEquals("last", Common.m_ServerList.get(1).ServerMAC);

		// A found A takes over the new IP and MAC but keeps the saved Account and Password; the
		// new C goes after the existing entries.
		RC_ServerInfo stored = found("A", "10.0.0.9", "old");
		stored.Account = "me";
		stored.Password = "pw";
		Common.m_ServerList = new ArrayList<RC_ServerInfo>(Arrays.asList(stored, found("B", "10.0.0.2", "")));
		Common.m_FoundServerList.clear();
		Common.m_FoundServerList.addAll(Arrays.asList(found("A", "10.0.0.1", "new"), found("C", "10.0.0.3", "")));
		Common.FilterServerList();
		RC_ServerInfo merged = Common.m_ServerList.get(0);
		assertEquals("me", merged.Account);
		assertEquals("pw", merged.Password);
		assertEquals("10.0.0.1", merged.ServerIP);
		assertEquals("new", merged.ServerMAC);
		assertEquals(3, Common.m_ServerList.size());
		assertEquals("C", Common.m_ServerList.get(2).ServerName);

		// An empty search puts the placeholder "Found no server" in the found list and leaves the
		// three saved servers untouched.
		Common.m_FoundServerList.clear();
		Common.FilterServerList();
		assertEquals(1, Common.m_FoundServerList.size());
		assertEquals("Found no server", Common.m_FoundServerList.get(0).ServerName);
		assertEquals(3, Common.m_ServerList.size());
	}

	@Test
	public void discoveryRepliesWithoutNameOrIpAreDroppedAndGetDefaults() throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		RC_ServerInfoContentHandler handler = new RC_ServerInfoContentHandler();
		handler.SetParam(context());
		reader.setContentHandler(handler);
		// The second reply has no ServerName and the third has no ServerIP; only the first becomes
		// a found server.
		reader.parse(new InputSource(new StringReader("<Data>"
				+ "<UniMsg><ServerName>A</ServerName><ServerIP>10.0.0.1</ServerIP><MACAddress>m</MACAddress></UniMsg>"
				+ "<UniMsg><ServerIP>10.0.0.2</ServerIP></UniMsg><UniMsg><ServerName>C</ServerName></UniMsg></Data>")));
		assertEquals(1, Common.m_FoundServerList.size());
		RC_ServerInfo a = Common.m_FoundServerList.get(0);
		assertEquals("A", a.ServerName);
		assertEquals("m", a.ServerMAC);
		assertEquals("user", a.Account);
		assertEquals(18252, a.TCPPort);
	}

	@Test
	public void getXmlValueTakesTheLastOccurrence() {
		// With two errNo tags the second is returned; a missing tag gives an empty string, not
		// null.
		assertEquals("2", RC_Task.getXmlValue("<errNo>1</errNo><errNo>2</errNo>", "errNo"));
		assertEquals("", RC_Task.getXmlValue("<errNo>1</errNo>", "errorCode"));
	}
}
