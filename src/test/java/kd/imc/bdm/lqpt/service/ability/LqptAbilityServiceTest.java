package kd.imc.bdm.lqpt.service.ability;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.function.Consumer;

import kd.bos.exception.KDBizException;
import kd.imc.bdm.lqpt.constant.LqptErrorCode;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.request.base.SpbmRequest;
import kd.imc.bdm.lqpt.model.request.base.oil.OilStockQueryRequest;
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

    private static LqEpConfig config(Consumer<LqEpConfig> change) {
        LqEpConfig config = new LqEpConfig();
        config.setNsrsbh("91440300MA5G8KXY3C");
        config.setJrdwptbh("ptbh001");
        config.setSydwptbh("ptbh001");
        config.setLqSecret("0123456789abcdeffedcba9876543210");
        config.setBaseUrl("http://127.0.0.1:" + server.port());
        change.accept(config);
        return config;
    }

    private static String refusal(LqptRequest request, Consumer<LqEpConfig> change) {
        try {
            LqptAbilityService.newInstance(request, config(change));
            return null;
        } catch (KDBizException e) {
            return e.getErrorCode().getCode();
        }
    }

    @Test
    public void incompleteConfigOrRequestIsRefused() {
        LqptRequest request = new OilStockQueryRequest();
        assertEquals(LqptErrorCode.CONNECT_LQCONFIG_EMPTY.getCode(), refusal(request, c -> c.setNsrsbh(null)));
        assertEquals(LqptErrorCode.CONNECT_JRQY_EMPTY.getCode(), refusal(request, c -> c.setJrdwptbh("")));
        assertEquals(LqptErrorCode.CONNECT_SYQY_EMPTY.getCode(), refusal(request, c -> c.setSydwptbh(" ")));
        assertEquals(LqptErrorCode.CONNECT_SECRET_EMPTY.getCode(), refusal(request, c -> c.setLqSecret(null)));
        assertEquals(LqptErrorCode.CONNECT_LQCONFIG_EMPTY.getCode(), refusal(request, c -> c.setBaseUrl("")));
        SpbmRequest spbm = new SpbmRequest();
        spbm.setAbilityId("");
        assertEquals(LqptErrorCode.CONNECT_ABILITY_EMPTY.getCode(), refusal(spbm, c -> { }));
        spbm.setAbilityId("202040");
        spbm.setServiceId(null);
        assertEquals(LqptErrorCode.CONNECT_SERVICE_EMPTY.getCode(), refusal(spbm, c -> { }));
    }

    @Test
    public void faultsMapToTheirCodes() throws Exception {
        OilStockQueryRequest request = new OilStockQueryRequest();
        request.setNsrsbh("91440300MA5G8KXY3C");
        LqptResponse error = LqptAbilityService.newInstance(request, config(c -> c.setJrdwptbh("ptbh999"))).doBusiness(null);
        assertEquals("InvalidPlatform", error.getErrcode());
        assertEquals("未知的接入单位平台编号", error.getDescription());
        request.setNsrsbh("91000000000000000X");
        assertEquals("02", LqptAbilityService.newInstance(request, config(c -> { })).doBusiness(null).getErrcode());
        try (ServerSocket silent = new ServerSocket(0)) {
            LqEpConfig config = config(c -> c.setBaseUrl("http://127.0.0.1:" + silent.getLocalPort()));
            config.setSocketTimeout(300);
            assertEquals(LqptErrorCode.SOCKET_TIMEOUT.getCode(),
                    LqptAbilityService.newInstance(request, config).doBusiness(null).getErrcode());
        }
    }
}
