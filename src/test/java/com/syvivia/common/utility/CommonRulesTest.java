/*
 * Checks helpers of the common module against fixed inputs: Jalali date text, digits in Persian
 * and Latin forms, named placeholders, encryption round trips, the cancel switch of
 * CancelableCallback, and how ProgressRequestBody reports a write that fails. The upload body test
 * drains the main looper before it reads the recorded callbacks.
 */
package com.syvivia.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvivia.common.baseclasses.CancelableCallback;
import com.syvivia.common.model.dic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Sink;
import okio.Timeout;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    @Test
    public void jalaliDatesOfKnownDays() {
        // Input is year-month-day with seconds and output uses slashes without seconds; 14:30:59
        // becomes 14:30 below, so seconds are dropped, not rounded.
        assertEquals("1403/01/01 00:00", DateHelper.ToJalaliStr("2024-03-20 00:00:00"));
        assertEquals("1402/01/01 10:05", DateHelper.ToJalaliStr("2023-03-21 10:05:00"));
        assertEquals("1403/09/20 14:30", DateHelper.ToJalaliStr("2024-12-10 14:30:59"));
        // 1403 is a leap year: Esfand has 30 days
        assertEquals("1403/12/30 23:59", DateHelper.ToJalaliStr("2025-03-20 23:59:00"));
        // Text that does not parse comes back unchanged, and null gives null rather than throwing.
        assertEquals("not a date", DateHelper.ToJalaliStr("not a date"));
        assertNull(DateHelper.ToJalaliStr(null));
        // what GetCurrentDate stores is what ToJalaliStr reads
        assertFalse(DateHelper.ToJalaliStr(DateHelper.GetCurrentDate()).contains("-"));
    }

    @Test
    public void digitsConvertBothWays() {
        // Only the digits change; the words and the space around them are kept.
        assertEquals("صفحه ۱۲۰", FormatHelper.toPersianNumber("صفحه 120"));
        // String.valueOf of a null String is the four letters "null", which hold no digits and so
        // come back as they are.
        assertEquals("null", FormatHelper.toPersianNumber(String.valueOf((String) null)));
        // Both Persian digits (۱۴۰۳) and Arabic-Indic digits (٢٥) become Latin, while the hyphen,
        // the space and the Latin 9 stay.
        assertEquals("1403-25 9", FormatHelper.toGeorgianNumber("۱۴۰۳-٢٥ 9"));
    }

    @Test
    public void formatPutsEachNamedValue() {
        // Each dic gives a key and its value, and every {key} in the text is replaced by that
        // value.
        assertEquals("token 42 for x",
                Utils.Format("token {id} for {user}", new dic("id", "42"), new dic("user", "x")));
    }

    @Test
    public void encryptionRoundTripAndNullCases() {
        Encryption enc = Encryption.GetInstance();
        for (String text : new String[]{"user-token-123", "سلام دانش‌آموز ۱۴۰۳"}) {
            // Holds for plain ASCII and for Persian text with digits, so the round trip keeps
            // multi-byte characters.
            String cipher = enc.encryptOrNull(text);
            assertNotEquals(text, cipher);
            assertEquals(text, enc.decryptOrNull(cipher));
        }
        // random IV: the same text never gives the same ciphertext
        assertNotEquals(enc.encryptOrNull("same"), enc.encryptOrNull("same"));
        assertNull(enc.encryptOrNull(null));
        assertNull(enc.decryptOrNull(null));
        // Text that was never encrypted makes decrypt give null instead of throwing.
        assertNull(enc.decryptOrNull("plain text, never encrypted"));
    }

    @Test
    public void cancelableCallbackIsSilentOnlyAfterCancel() {
        List<Object> calls = new ArrayList<>();
        // A 200 response with no headers and no body is enough, since the recorder stores only the
        // response object.
        Response response = new Response("http://x/", 200, "OK", Collections.emptyList(), null);
        RetrofitError error = RetrofitError.unexpectedError("http://x/", new RuntimeException("boom"));

        CancelableCallback<Object> live = recorder(calls);
        live.success("body", response);
        live.failure(error);
        // A live callback passes both calls on, in order, so the list holds the response and then
        // the error.
        assertEquals(2, calls.size());
        assertSame(response, calls.get(0));
        assertSame(error, calls.get(1));

        CancelableCallback<Object> canceled = recorder(calls);
        // The list is shared with the first callback, so staying at two after cancel shows neither
        // call got through.
        canceled.cancel();
        canceled.success("body", response);
        canceled.failure(error);
        assertEquals(2, calls.size());
    }

    @Test
    public void uploadBodyThatFailsIsNotFinished() throws Exception {
        // 20000 bytes is more than one Okio segment of 8192, so the buffered sink passes bytes on
        // to the failing sink while the body is still writing.
        File file = File.createTempFile("body", ".pdf");
        Files.write(file.toPath(), new byte[20000]);
        List<Object> calls = new ArrayList<>();
        ProgressRequestBody body = new ProgressRequestBody(file, "application/pdf", new ProgressRequestBody.UploadCallbacks() {
            public void onProgressUpdate(int percentage, long kb_percentage) { }
            public void onError() { calls.add("error"); }
            public void onFinish() { calls.add("finish"); }
        });
        BufferedSink lost = Okio.buffer(new Sink() { // the connection drops
            public void write(Buffer source, long byteCount) throws IOException { throw new IOException("connection reset"); }
            public void flush() { }
            public Timeout timeout() { return Timeout.NONE; }
            public void close() { }
        });
        // The write failure reaches the caller as an IOException.
        assertThrows(IOException.class, () -> body.writeTo(lost));
        shadowOf(Looper.getMainLooper()).idle();
        // Only onError is called; onFinish never follows a failed write.
        assertEquals(List.of("error"), calls);
    }

    /**
     * Records the response on success and the error on failure, so the test can count and compare
     * both.
     */
    private static CancelableCallback<Object> recorder(List<Object> calls) {
        return new CancelableCallback<Object>() {
            @Override
            public void onSuccess(Object o, Response response) {
                calls.add(response);
            }

            @Override
            public void onFailure(RetrofitError error) {
                calls.add(error);
            }
        };
    }
}
