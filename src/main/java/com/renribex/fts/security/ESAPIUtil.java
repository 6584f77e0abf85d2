/*
 * Validates file names and paths and encodes input through OWASP ESAPI, which the static
 * initialiser first switches to ESAPIConfiguration. getSafeFileName rejects empty input and
 * relative segments and accepts anything matching one of two character whitelists. Otherwise it
 * falls back to isSafeFileName, which asks ESAPI to validate the name and its directory.
 */
package com.renribex.fts.security;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.codecs.OracleCodec;
import org.owasp.esapi.errors.ValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ESAPIUtil {

    private static final Logger log = LoggerFactory.getLogger(ESAPIUtil.class);
    /**
     * Whitelist for paths: ASCII letters and digits, CJK ideographs U+4E00 to U+9FA5, colon, both
     * slashes, space and some punctuation, 1 to 255 characters; the file-name pattern drops colon
     * and slashes.
     */
    private static final String DEFAULT_DIRECTORY_PATTERN = "^[a-zA-Z0-9\u4e00-\u9fa5:/\\\\!@#$%^&{}\\[\\]()_+\\-=,.~'` ]{1,255}$";
    private static final String DEFAULT_FILENAME_PATTERN = "^[a-zA-Z0-9\u4e00-\u9fa5!@#$%^&{}\\[\\]()_+\\-=,.~'` ]{1,255}$";
    private static final Pattern DIRECTORY_PATTERN = Pattern.compile(DEFAULT_DIRECTORY_PATTERN);
    private static final Pattern FILENAME_PATTERN = Pattern.compile(DEFAULT_FILENAME_PATTERN);

    /**
     * Demo that prints the directory prefix, trailing separator included, then the bare name of a
     * fixed Windows path.
     */
    public static void main(String[] args) {
        String inputFileName = "F:\\git-workspace\\settings.xml";
        String path = FilenameUtils.getFullPath(inputFileName);
        System.out.println(path);
        String name = FilenameUtils.getName(inputFileName);
        System.out.println(name);
    }

    static {
        //用自定义配置覆盖ESAPI的默认配置
        ESAPI.override(new ESAPIConfiguration());
    }

    /**
     * Passing true lets an empty or null url count as valid.
     */
    public static boolean isValidRedirectLocation(String url) {
        //使用esapi的跳转地址检测，允许url为空
        return ESAPI.validator().isValidRedirectLocation("isValidRedirectLocation", url, true);
    }

    public static String encodeForSQLOracle(String input) {
        return encodeForSQL(new OracleCodec(), input);
    }

    public static String encodeForSQL(Codec codec, String input) {
        return ESAPI.encoder().encodeForSQL(codec, input);
    }

    /**
     * Throws ValidationException rather than returning false; a/../b and ./x fail on their
     * relative segments, while a.txt and C:\dir\a.txt return at once through the regex check.
     */
    public static String getSafeFileName(String inputFileName) throws ValidationException {
        if (StringUtils.isEmpty(inputFileName)) {
            log.error("the inputFileName is empty.");
            throw new ValidationException("the inputFileName is empty."
                    , "the inputFileName is empty.");
        }
        if (inputFileName.contains("../") || inputFileName.contains("..\\") || inputFileName.contains("./") || inputFileName.contains(".\\")) {
            log.error("the inputFileName is unsafe. inputFileName:{}", inputFileName);
            throw new ValidationException("the inputFileName is unsafe."
                    , "the inputFileName is unsafe, inputFileName:" + inputFileName);
        }
        // For a name containing *, neither pattern matches, so isSafeFileName runs and its own
        // whitelist check throws; a false result from it also throws here.
        if (isSafeFileNameRegex(inputFileName)) {
            return inputFileName;
        } else if (!isSafeFileName(inputFileName)) {
            log.error("the inputFileName is invalid. inputFileName:{}", inputFileName);
            throw new ValidationException("the inputFileName is invalid."
                    , "the inputFileName is invalid, inputFileName:" + inputFileName);
        }
        return inputFileName;
    }

    /**
     * True when either pattern matches the whole string; C:\dir\a.txt matches only the directory
     * pattern, a bare a.txt matches both.
     */
    private static boolean isSafeFileNameRegex(String inputFileName) {
        if (null == DIRECTORY_PATTERN && null == FILENAME_PATTERN) {
            return true;
        }
        return (DIRECTORY_PATTERN.matcher(inputFileName).matches() || FILENAME_PATTERN.matcher(inputFileName).matches());
    }

    public static boolean isSafeFileName(String inputFileName) throws ValidationException {
        // Turns each doubled backslash and each forward slash into the platform separator; single
        // backslashes stay.
        inputFileName = inputFileName.replace("\\\\", File.separator).replace("/", File.separator);
        if (!isSafeFileNameRegex(inputFileName)) {
            log.error("the inputFileName is unsafe. inputFileName:{}", inputFileName);
            throw new ValidationException("the inputFileName is unsafe."
                    , "the inputFileName is unsafe, inputFileName:" + inputFileName);
        }
        File file = new File(inputFileName);
        // For a path that does not exist yet, the parent directories of its absolute form are
        // created, so this check changes the file system.
        if (!file.exists()) {
            if (!file.isDirectory()) {
                file.getAbsoluteFile().getParentFile().mkdirs();
            } else {
                file.mkdirs();
            }
        }
        if (file.isDirectory()) {
            if (inputFileName.endsWith("\\") || inputFileName.endsWith("/")) {
                inputFileName = inputFileName.substring(0, inputFileName.length() - 1);
            }
            return ESAPI.validator().isValidDirectoryPath("isValidDirectoryPath", inputFileName, file.getParentFile(), false);
        }
        // For a file, the bare name and its directory are validated separately and both must pass.
        String fileName = FilenameUtils.getName(inputFileName);
        boolean isValidFile = ESAPI.validator().isValidFileName("isValidFileName", fileName, false);
        String path = FilenameUtils.getFullPath(inputFileName);
        if (path.endsWith("\\") || path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        boolean isValidPath = ESAPI.validator().isValidDirectoryPath("isValidDirectoryPath", path, new File(path).getParentFile(), false);
        return isValidFile && isValidPath;
    }

}
