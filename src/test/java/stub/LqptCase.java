package stub;

import com.alibaba.fastjson.JSON;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the tests that run against LqptServer: taxpayer A (access party ptbh001, org 1, direct channel)
 * and taxpayer B (user party of A), the Leqi base URL pointed at the server.
 */
public abstract class LqptCase {
    protected static final String A = "91440300MA5G8KXY3C";
    protected static final String B = "91110108MA01ABCD2E";
    /**
     * Shared by all tests of a class. Port 0 lets the server take a free port.
     */
    protected static LqptServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LqptServer.start(0, "stubs/data/lqpt.json");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** seeds the two taxpayers and the settings, plus the scenario parts given (JSON members, may be empty) */
    protected static void seed(String data, String more) {
        // ${lqpt} anywhere in data or more becomes the server's URL. A non-empty data or more must
        // start with a comma.
        HostRunner.seed(JSON.parseObject(("{settings:{bdm_lqpt:{baseurl:'${lqpt}',yfm:400}},data:{bos_org:[{id:1,name:'A'},{id:2,name:'B'}],"
                + "bdm_enterprise_baseinfo:[{id:1,number:'" + A + "',name:'A',org:1,enterpriserole:'1',leqiid:'ptbh001',issuechannel:'7',"
                + "leqisecret:'0123456789abcdeffedcba9876543210'},{id:2,number:'" + B + "',name:'B',org:2,enterpriserole:'2',leqiid:'ptbh002',"
                + "issuechannel:'7',accessepinfo:1}]" + data + "}" + more + "}").replace("${lqpt}", "http://127.0.0.1:" + server.port())));
    }
}
