package kd.imc.bdm.lqpt.service.ability;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.function.Consumer;

import kd.bos.exception.KDBizException;
import kd.imc.bdm.lqpt.constant.LqptErrorCode;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.request.base.SpbmRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.LqptServer;

public class LqptAbilityServiceTest {

    private static LqptServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = LqptServer.start(0, "stubs/data/lqpt.json");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static LqptResponse send(LqptRequest request, Consumer<LqEpConfig> change) {
        LqEpConfig config = new LqEpConfig();
        config.setNsrsbh("91440300MA5G8KXY3C");
        config.setJrdwptbh("ptbh001");
        config.setSydwptbh("ptbh001");
        config.setLqSecret("0123456789abcdeffedcba9876543210");
        config.setBaseUrl("http://127.0.0.1:" + server.port());
        change.accept(config);
        try {
            return LqptAbilityService.newInstance(request, config).doBusiness("{\"nsrsbh\":\"91440300MA5G8KXY3C\"}");
        } catch (KDBizException e) {
            return new LqptResponse("refused " + e.getErrorCode().getCode(), null);
        }
    }

    private static void assertCode(String code, LqptRequest request, Consumer<LqEpConfig> change) {
        assertEquals(code, send(request, change).getErrcode());
    }

    @Test
    public void incompleteConfigOrRequestIsRefusedAndFaultsMapToTheirCodes() throws Exception {
        SpbmRequest request = new SpbmRequest();
        assertCode("refused " + LqptErrorCode.CONNECT_LQCONFIG_EMPTY.getCode(), request, c -> c.setNsrsbh(null));
        assertCode("refused " + LqptErrorCode.CONNECT_JRQY_EMPTY.getCode(), request, c -> c.setJrdwptbh(""));
        assertCode("refused " + LqptErrorCode.CONNECT_SYQY_EMPTY.getCode(), request, c -> c.setSydwptbh(" "));
        assertCode("refused " + LqptErrorCode.CONNECT_SECRET_EMPTY.getCode(), request, c -> c.setLqSecret(null));
        assertCode("refused " + LqptErrorCode.CONNECT_LQCONFIG_EMPTY.getCode(), request, c -> c.setBaseUrl(""));
        request.setAbilityId("");
        assertCode("refused " + LqptErrorCode.CONNECT_ABILITY_EMPTY.getCode(), request, c -> { });
        request.setAbilityId("202007");
        request.setServiceId(null);
        assertCode("refused " + LqptErrorCode.CONNECT_SERVICE_EMPTY.getCode(), request, c -> { });

        request.setServiceId("CXKYSL");
        LqptResponse error = send(request, c -> c.setJrdwptbh("ptbh999"));
        assertEquals("InvalidPlatform|未知的接入单位平台编号", error.getErrcode() + '|' + error.getDescription());
        try (ServerSocket silent = new ServerSocket(0)) {
            assertCode(LqptErrorCode.SOCKET_TIMEOUT.getCode(), request, c -> {
                c.setBaseUrl("http://127.0.0.1:" + silent.getLocalPort());
                c.setSocketTimeout(300);
            });
        }
    }
}
