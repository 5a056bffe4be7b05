package com.obletix.definitions.openapi30.deserializer.overrides;

import io.swagger.v3.parser.models.RefFormat;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All readExternalRef/readExternalUrlRef calls are overridden.
 * We need to access the security settings, stored at the start of the deserialization
 * through the parseJsonNode call.
 *
 * This class stores the security settings when the parseJsonNode call is triggered.
 * It then intercepts the readExternalRef/readExternalUrlRef calls to replace them with
 * a security-aware implementation.
 *
 * The scope of this aspect is applied within the parseJsonNode "flow", so each
 * parseJsonNode invocation gets its own aspect instance.
 */
@Aspect("percflow( parseJsonNodeCall() )")
public class SecureExternalReferenceResolutionAspect {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecureExternalReferenceResolutionAspect.class);

    @Pointcut("call(private * com.obletix.definitions.openapi30.deserializer.OpenApi30Mapper.parseJsonNode(..))")
    public void parseJsonNodeCall() {
    }

    /**
     * Set once per parseJsonNode flow by grabSecuritySettings; null until that call is
     * intercepted.
     */
    private TalendOpenAPIResolver.Settings settings;
    
    /**
     * Runs before parsing proceeds, so the settings are in place before any external reference is
     * read within the same flow.
     */
    @Around("parseJsonNodeCall()")
    public Object grabSecuritySettings(ProceedingJoinPoint joinPoint) throws Throwable {
        LOGGER.debug("Grab OAS3 security settings");
        Object[] args = joinPoint.getArgs();
        // The third argument of parseJsonNode must be the resolver settings; changing that
        // signature breaks this cast.
        this.settings = (TalendOpenAPIResolver.Settings) args[2];
        return joinPoint.proceed();
    }

    @Pointcut("call(public * io.swagger.v3.parser.util.RefUtils.readExternalRef(..))")
    public void readExternalRefPointcut() {
    }

    @Pointcut("call(public * io.swagger.v3.parser.util.RefUtils.readExternalUrlRef(..))")
    public void readExternalUrlRefPointcut() {
    }

    /**
     * Replaces the library call entirely: proceed() is never called, so the original
     * RefUtils.readExternalRef does not run.
     */
    @Around("readExternalRefPointcut()")
    public Object customReadExternalRef(ProceedingJoinPoint joinPoint) throws Throwable {
        LOGGER.debug("Overwrite call to RefUtils.readExternalRef");
        checkSecuritySettings();

        // Argument order is file, format, auths, parent directory; it must match the RefUtils
        // signature being intercepted.
        Object[] args = joinPoint.getArgs();
        String file = (String) args[0];
        RefFormat refFormat = (RefFormat) args[1];
        List auths = (List) args[2];
        Path parentDirectory = (Path) args[3];

        return TalendRefUtils.readExternalRef(file, refFormat, auths, parentDirectory, settings);
    }

    /**
     * Same replacement for URL references, where the fourth argument is a root path string instead
     * of a directory.
     */
    @Around("readExternalUrlRefPointcut()")
    public Object customReadExternalUrlRef(ProceedingJoinPoint joinPoint) throws Throwable {
        LOGGER.debug("Overwrite call to RefUtils.readExternalUrlRef");
        checkSecuritySettings();
        Object[] args = joinPoint.getArgs();
        String file = (String) args[0];
        RefFormat refFormat = (RefFormat) args[1];
        List auths = (List) args[2];
        String rootPath = (String) args[3];

        return TalendRefUtils.readExternalUrlRef(file, refFormat, auths, rootPath, settings);
    }

    /**
     * Fails fast if a reference read happens outside a parseJsonNode flow, which would leave
     * settings null.
     */
    private void checkSecuritySettings() {
        Objects.requireNonNull(
                settings,
                "The security settings should have been grabbed before, make sure you didn't break the parseJsonNodeCall() pointcut"
        );
    }
}
