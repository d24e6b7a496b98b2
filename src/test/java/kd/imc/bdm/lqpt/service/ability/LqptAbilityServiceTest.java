/*
 * Checks that LqptAbilityService refuses an incomplete config or request with an error code on the
 * KDBizException it throws. It also checks that a platform refusal and a timeout come back as
 * errcode|description. Each call starts from a complete config for A that points at the test
 * server, and one field at a time is then changed.
 */
package kd.imc.bdm.lqpt.service.ability;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.function.Consumer;

import kd.bos.exception.KDBizException;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.request.base.SpbmRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;

import org.junit.Test;

import stub.LqptCase;

public class LqptAbilityServiceTest extends LqptCase {

    /** the code of the answer, or of the refusal */
    private static String send(LqptRequest request, Consumer<LqEpConfig> change) {
        LqEpConfig config = new LqEpConfig();
        config.setNsrsbh(A);
        config.setJrdwptbh("ptbh001");
        config.setSydwptbh("ptbh001");
        config.setLqSecret("0123456789abcdeffedcba9876543210");
        config.setBaseUrl("http://127.0.0.1:" + server.port());
        // The lambda changes exactly one field of the otherwise complete config.
        change.accept(config);
        try {
            // The request body only names taxpayer A.
            LqptResponse response = LqptAbilityService.newInstance(request, config).doBusiness("{\"nsrsbh\":\"" + A + "\"}");
            return response.getErrcode() + '|' + response.getDescription();
        } catch (KDBizException e) {
            return e.getErrorCode().getCode();
        }
    }

    @Test
    public void incompleteConfigOrRequestIsRefusedAndFaultsMapToTheirCodes() throws Exception {
        SpbmRequest request = new SpbmRequest();
        // A missing taxpayer number and an empty base URL both give 6025. The party numbers give
        // 6022 and 6023, where a single space counts as missing, and a missing secret gives 6024.
        assertEquals("6025", send(request, c -> c.setNsrsbh(null)));
        assertEquals("6022", send(request, c -> c.setJrdwptbh("")));
        assertEquals("6023", send(request, c -> c.setSydwptbh(" ")));
        assertEquals("6024", send(request, c -> c.setLqSecret(null)));
        assertEquals("6025", send(request, c -> c.setBaseUrl("")));
        // The same request object is reused, so the ability id is set back before the service id
        // is cleared: an empty ability id gives 6020 and a null service id gives 6021.
        request.setAbilityId("");
        assertEquals("6020", send(request, c -> { }));
        request.setAbilityId("202007");
        request.setServiceId(null);
        assertEquals("6021", send(request, c -> { }));

        request.setServiceId("CXKYSL");
        // The server answers an unknown access-party number with its own code InvalidPlatform.
        assertEquals("InvalidPlatform|未知的接入单位平台编号", send(request, c -> c.setJrdwptbh("ptbh999")));
        // This socket listens but never replies, so with a 300 ms socket timeout the call is
        // expected to map to 6010. Try-with-resources closes the socket afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            assertEquals("6010|请求乐企超时，请稍后重试", send(request, c -> {
                c.setBaseUrl("http://127.0.0.1:" + silent.getLocalPort());
                c.setSocketTimeout(300);
            }));
        }
    }
}
