/*
 * Pins down the small rules the SDK jobs rest on by calling utility and model code directly and
 * asserting exact outputs: answer parsing, cents formatting, UserSession built from a login
 * answer, the AES and account-table round trips, the file helpers, and the channel read from
 * inside the APK. Each test starts from the reset singletons that SdkTestCase gives, so no data
 * from an earlier test is carried over.
 */
package com.melvilia.gamesdk.core;

import com.melvilia.game.library.sdk.utils.FileUtil;
import com.melvilia.game.library.sdk.utils.FileUtils;
import com.melvilia.gamesdk.SdkTestCase;
import com.melvilia.gamesdk.account.model.DeviceInfo;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.core.storage.UserInfoDao;
import com.melvilia.gamesdk.core.storage.UserInfoStore;
import com.melvilia.gamesdk.util.ChannelUtil;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.MoneyUtil;
import com.melvilia.gamesdk.util.StorageUtils;
import com.melvilia.gamesdk.util.crypto.AesCipher;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: answers, money, the session, the cipher, the account tables, files, channel. */
public class FoundationRulesTest extends SdkTestCase {

    @Test
    public void answerRules() {
        // Success is code 0, given as a string or a number, or status_code "200"; any other code,
        // or an object with neither field, is a failure.
        assertTrue(JsonUtils.isSuccess("{\"code\":\"0\"}"));
        assertTrue(JsonUtils.isSuccess("{\"code\":0}"));
        assertTrue(JsonUtils.isSuccess("{\"status_code\":\"200\"}"));
        assertFalse(JsonUtils.isSuccess("{\"code\":\"1001\"}"));
        assertFalse(JsonUtils.isSuccess("{}"));
        // Text that is not JSON counts as a failure rather than throwing.
        assertFalse(JsonUtils.isSuccess("not json"));
        assertEquals("1001", JsonUtils.getCode("{\"code\":\"1001\",\"message\":\"fail\"}"));
        // For text that is not JSON, getCode gives an empty string and getMessage gives the text
        // back unchanged.
        assertEquals("", JsonUtils.getCode("oops"));
        assertEquals("oops", JsonUtils.getMessage("oops"));
        // Code and message are joined as (code)message, giving (1001)fail here.
        assertEquals("(1001)fail", JsonUtils.getCodeAndMessage("{\"code\":\"1001\",\"message\":\"fail\"}"));
        // When data holds an array instead of an object, an empty object of length 0 comes back.
        assertEquals(0, JsonUtils.getDataObject("{\"data\":[1]}").length());
    }

    @Test
    public void formatCents() {
        // Cents become whole units with no trailing zeros: 1400 gives 14, 320 gives 3.2, 5 gives
        // 0.05; zero and negative amounts both print 0.
        assertEquals("0", MoneyUtil.formatCents(0));
        assertEquals("0", MoneyUtil.formatCents(-5));
        assertEquals("14", MoneyUtil.formatCents(1400));
        assertEquals("3.2", MoneyUtil.formatCents(320));
        assertEquals("0.05", MoneyUtil.formatCents(5));
    }

    @Test
    public void sessionFromLoginAnswer() {
        UserSession s = UserSession.getInstance();
        // The theme type set here is reset to 0 by the restore that follows.
        s.setThemeType(1);
        // The second and third arguments are kept as the password and login type; certif 1 with
        // age 17 is not adult, age 18 is, and certif 0 makes even age 18 not adult.
        s.restoreFromLoginJson("{\"code\":\"0\",\"data\":{\"userId\":\"7\",\"username\":\"bob\",\"certif\":1,"
                + "\"age\":17,\"access_token\":\"t\",\"mobile\":\"13800000000\"}}", "secret", "2");
        assertTrue(s.isLoggedIn());
        assertEquals("bob", s.getUsername());
        assertEquals("secret", s.getPassword());
        assertEquals(0, s.getThemeType());
        assertFalse(s.isAdult());
        s.setAge(18);
        assertTrue(s.isAdult());
        s.setCertif(0);
        assertFalse(s.isAdult());
        // An answer with empty data leaves the session logged out, and a null login type is stored
        // as "0".
        s.restoreFromLoginJson("{\"code\":\"0\",\"data\":{}}", null, null);
        assertFalse(s.isLoggedIn());
        assertEquals("0", s.getLoginType());
    }

    @Test
    public void aesRoundTrips() {
        // Non-ASCII text survives the round trip, and the ciphertext differs from the plaintext.
        String enc = AesCipher.encryptWithDefaults("密码abc123");
        assertFalse("密码abc123".equals(enc));
        assertEquals("密码abc123", AesCipher.decryptWithDefaults(enc));
        // Empty input encrypts to empty, and input that cannot be decrypted gives null rather than
        // throwing.
        assertEquals("", AesCipher.encryptWithDefaults(""));
        assertNull(AesCipher.decryptWithDefaults("!!not base64 aes!!"));
        // An instance built from its own seed decrypts what it encrypted.
        AesCipher own = new AesCipher("seed");
        assertEquals("x", own.decrypt(own.encrypt("x")));
    }

    @Test
    public void accountTables() throws Exception {
        StorageUtils.init(app);
        UserInfoDao dao = UserInfoDao.getInstance(app);
        // save stores a session built from a login answer, so the DeviceInfo fields hold account
        // values: getImei gives the username and getOaid the password, as the checks below show.
        save(dao, "1", "alice", "pw-a", "13800000001");
        // The pause keeps the two save times apart, so queryAll, newest first, puts the second
        // account at index 0, and getLatestUser returns it.
        Thread.sleep(5);
        save(dao, "2", "bob", "pw-b", "");
        List<DeviceInfo> all = dao.queryAll(null);
        assertEquals("bob", all.get(0).getImei());
        assertEquals("pw-a", all.get(1).getOaid());
        assertEquals("bob", dao.getLatestUser().getImei());

        // updatePassword finds the row by phone number; only the first account has one, so
        // queryWithPhone lists only that account, now with the new password.
        dao.updatePassword("13800000001", "pw-new");
        assertEquals("pw-new", dao.queryWithPhone(null).get(0).getOaid());
        assertEquals(1, dao.queryWithPhone(null).size());

        // Deleting through the DAO also removes the row from UserInfoStore, which is left with
        // only the other account and its updated password.
        dao.deleteUser(all.get(0));
        assertEquals(1, dao.queryAll(null).size());
        assertEquals(1, UserInfoStore.getInstance(app).queryAll(null).size());
        assertEquals("pw-new", UserInfoStore.getInstance(app).queryAll(null).get(0).getOaid());

        // A row saved only in UserInfoStore is copied into the DAO's table by migrateUsers and
        // appears there at index 1.
        DeviceInfo old = new DeviceInfo();
        old.setDeviceId("3");
        old.setImei("carol");
        old.setOaid("pw-c");
        UserInfoStore.getInstance(app).saveUser(old);
        dao.migrateUsers();
        assertEquals("pw-c", dao.queryAll(null).get(1).getOaid());
    }

    @Test
    public void filesAndFolders() throws Exception {
        File dir = new File(app.getCacheDir(), "files-test");
        dir.mkdirs();
        File src = new File(dir, "a.PNG");
        // 3000 zero bytes give a known length for the copy check.
        FileUtil.writeBytes(src.getPath(), new byte[3000]);
        // Two FileUtils classes are in use: the imported one from game.library.sdk.utils, and this
        // one from gamesdk.util, which is written with its full name.
        com.melvilia.gamesdk.util.FileUtils.writeString(new File(dir, "b.txt").getPath(), "文字", "UTF-8");
        new File(dir, "readme").createNewFile();

        // copyFile returns true and copies every byte; a missing source gives false instead of an
        // exception.
        assertTrue(FileUtils.copyFile(src.getPath(), new File(dir, "c.png").getPath()));
        assertEquals(3000, new File(dir, "c.png").length());
        assertFalse(FileUtils.copyFile(new File(dir, "missing").getPath(), new File(dir, "d").getPath()));

        // Extensions match without regard to case, so a.PNG and c.png both count while b.txt and
        // readme do not; after sorting, a.PNG comes first.
        List<String> pngs = new FileUtil().getFileDir(dir.getPath(), "png");
        Collections.sort(pngs);
        assertEquals(2, pngs.size());
        assertTrue(pngs.get(0).endsWith("a.PNG"));
        assertEquals(1, new com.melvilia.gamesdk.util.FileUtils().listFilesWithExtension(dir.getPath(), "txt").size());
        // A folder that does not exist gives an empty list.
        assertEquals(0, new com.melvilia.gamesdk.util.FileUtils().listFilesWithExtension(new File(dir, "none").getPath(), "txt").size());
        assertEquals("文字", com.melvilia.gamesdk.util.FileUtils.readString(new File(dir, "b.txt").getPath(), "UTF-8"));
    }

    @Test
    public void channelFromApk() throws Exception {
        // ChannelUtil keeps both values in statics; channelName is set to null and redSdkFlag to
        // -1 so that the values below are read from the APK, not taken from an earlier call.
        for (String name : new String[]{"channelName", "redSdkFlag"}) {
            Field f = ChannelUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("redSdkFlag") ? (Object) (-1) : null);
        }
        File apk = new File(app.getCacheDir(), "game.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(1);
        // The channel JSON is stored in the META-INF/dychannel_test entry of a minimal zip that
        // also holds classes.dex.
        zip.putNextEntry(new ZipEntry("META-INF/dychannel_test"));
        zip.write("{\"CHANNEL\":\"huawei\",\"IS_RED_SDK\":1}".getBytes("UTF-8"));
        zip.close();
        // sourceDir is where the channel is read from, so pointing it at the test zip makes both
        // values come from the JSON written above.
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("huawei", ChannelUtil.getChannelName(app));
        assertEquals(1, ChannelUtil.getRedSdkFlag(app));
    }

    /**
     * Builds the session from a login answer, then saves it; an empty mobile stands for an account
     * with no phone number.
     */
    private static void save(UserInfoDao dao, String id, String name, String pw, String phone) {
        UserSession s = UserSession.getInstance();
        s.restoreFromLoginJson("{\"data\":{\"userId\":\"" + id + "\",\"username\":\"" + name
                + "\",\"mobile\":\"" + phone + "\"}}", pw, "2");
        dao.saveUser(s);
    }
}
