/*
 * Checks how server error codes become exceptions and then what listeners receive. An
 * ErrorHandlerChain is built from handlers that each claim top-level codes and throw a typed
 * UbeeException per sub-code; the helpers call handle, which must throw, and return the exception
 * for inspection. ExceptionMapping.parseException then turns a thrown UbeeException into the
 * UbeeAPIException that listeners get, passing typed ones through and wrapping plain ones.
 */
package in.ubee.api.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.private_.CommonErrorHandler;
import in.ubee.private_.UnauthorizedException;
import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.ErrorHandlerChain;
import in.ubee.resources.exception.UbeeException;

import org.junit.Test;

/**
 * U11: server error codes become the typed exceptions, and the listeners get them as
 * UbeeAPIException.
 */
public class ErrorCodesTest {

    /**
     * handle must throw for every code tested here; a normal return fails the test, and the return
     * after fail only satisfies the compiler.
     */
    private static UbeeException thrown(ErrorHandlerChain chain, String code) {
        try {
            chain.handle(code);
        } catch (UbeeException e) {
            return e;
        }
        fail("no exception for " + code);
        return null;
    }

    /**
     * Puts one handler in a chain of its own so that handler is tested alone.
     */
    private static UbeeException thrown(ErrorHandler handler, String code) {
        return thrown(new ErrorHandlerChain().add(handler), code);
    }

    @Test
    public void locationApiChainMapsCodesAndListenersGetThem() {
        // The chain as LocationApi builds it.
        ErrorHandlerChain chain = new ErrorHandlerChain().add(CommonErrorHandler.INSTANCE)
                .add(RetailException.ERROR_HANDLER).add(RetailMapException.ERROR_HANDLER);

        UbeeException notFound = thrown(chain, "retail.not_found");
        // A "retail.*" code goes to the retail handler and becomes the class for its sub-code.
        assertSame(RetailNotFoundException.class, notFound.getClass());
        // An exception that is already of the listener type comes back as the same object.
        assertSame(notFound, ExceptionMapping.parseException(notFound));

        assertSame(RetailMapImageNotFoundException.class,
                thrown(chain, "retail_map.vectorial_image_not_found").getClass());
        // "unauthorized" is claimed by CommonErrorHandler, the first handler in the chain.
        assertSame(UnauthorizedException.class, thrown(chain, "unauthorized").getClass());

        // A code that no handler in this chain claims still throws, as a plain UbeeException.
        UbeeException unknown = thrown(chain, "crowd_fingerprint.invalid");
        assertSame(UbeeException.class, unknown.getClass());
        // The plain exception is wrapped: its cause is the original, and the message reads
        // "UbeeException: Server error: crowd_fingerprint.invalid".
        UbeeAPIException mapped = ExceptionMapping.parseException(unknown);
        assertSame(unknown, mapped.getCause());
        assertEquals("UbeeException: Server error: crowd_fingerprint.invalid", mapped.getMessage());
    }

    @Test
    public void eachHandlerClaimsItsTopLevelCodeAndThrowsPerSubCode() {
        ErrorHandler ads = AdvertisementException.ERROR_HANDLER;
        // shouldHandler is given only the top-level part; the advertisement handler claims three
        // of them.
        assertTrue(ads.shouldHandler("advertisement") && ads.shouldHandler("adv_clk_token")
                && ads.shouldHandler("adv_img_view_token"));
        assertFalse(ads.shouldHandler("retail"));
        assertSame(AdvertisementsUnavailableException.class, thrown(ads, "advertisement.no_ad_available").getClass());
        assertSame(AdvertisementRequestException.class, thrown(ads, "advertisement.invalid_style_type").getClass());
        // Some sub-codes carry a fixed message, such as "Invalid application" for invalid_app.
        assertEquals("Invalid application", thrown(ads, "advertisement.invalid_app").getMessage());
        // A claimed code with no sub-code gets a generic message naming the code.
        assertEquals("Advertisement request error: adv_clk_token", thrown(ads, "adv_clk_token").getMessage());

        assertSame(RetailException.class, thrown(RetailException.ERROR_HANDLER, "retail.closed").getClass());
        assertSame(RetailMapNotFoundException.class,
                thrown(RetailMapException.ERROR_HANDLER, "retail_map.not_found").getClass());
        // A bare top-level code throws the handler's base class.
        assertSame(RetailMapException.class, thrown(RetailMapException.ERROR_HANDLER, "retail_map").getClass());

        ErrorHandler upload = RetailDataUploadException.ERROR_HANDLER;
        // The upload handler claims crowd_fingerprint and throws its own type for it, the code the
        // location chain leaves as a plain UbeeException.
        assertFalse(upload.shouldHandler("missing_params"));
        assertSame(RetailDataUploadException.class, thrown(upload, "crowd_fingerprint.invalid").getClass());
    }
}
