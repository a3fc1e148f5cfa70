/*
 * Follows a redirect only when the target path is in excludeUrls or in a one-call temporary set,
 * and otherwise throws RedirectException; which responses count as redirects comes from
 * LaxRedirectStrategy. isRedirected computes the target once and caches it in location, and the
 * next getLocationURI returns and clears that cached value, so the two calls must pair up on one
 * instance. The cache and the temporary set are instance fields shared by every request using this
 * strategy.
 */
package com.eldatro.httpclient.strategy;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectException;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * 具有选择重定向功能的HTTP重定向策略处理器
 */
public class RedirectNotSupportStrategy extends LaxRedirectStrategy{
    /**
     * Paths allowed for every redirect, compared against retrievePath output; a set passed to the
     * constructor is kept by reference.
     */
    private Set excludeUrls = new HashSet();
    private Set tempExcludeUrls = new HashSet();
    private URI location;
    
    public RedirectNotSupportStrategy(){
        this(null);
    }
    
    /**
     * 创建实例
     * @param excludeUrls 进行重定向处理的URL路径列表 列表中的内容相当于白名单
     */
    public RedirectNotSupportStrategy(Set excludeUrls){
        if(excludeUrls!=null){
            this.excludeUrls = excludeUrls;
        }
    }
    
    public boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
        boolean isRedirected = super.isRedirected(request, response, context);
        boolean throwException = false;
        if (isRedirected) {
            // The location is cached before the check so getLocationURI can reuse it when the
            // redirect is allowed.
            cacheLocation(request, response, context);
            String url = retrievePath(location);
            if (!excludeUrls.contains(url)&&!tempExcludeUrls.contains(url)) {
                throwException = true;
            }
        }
        
        // The temporary paths last for exactly one call, whether or not it was a redirect.
        tempExcludeUrls.clear();
        // The cache is kept only for an allowed redirect, which getLocationURI then consumes.
        if(throwException||!isRedirected) {
            clearCache(context);
        }
        
        if(throwException) {
            throw new RedirectException();
        }
        
        return isRedirected;
    }
    
    /**
     * Reduces a location to a bare path, e.g. /app/home;jsessionid=AB1 becomes /app/home; a null
     * location or path yields null.
     */
    private String retrievePath(URI location) {
        String path = null;
        if(location!=null) {
            path = location.getPath();
            
            if(path!=null) {
                path = URIUtil.getPath(path);
                
                int pos = path.indexOf(";");
                if (pos != -1) {
                    path = path.substring(0, pos);
                }
            }
        }
        
        return path;
    }
    
    /**
     * The url is compared with retrievePath output, so it must be the bare path. It applies only to
     * the next isRedirected call.
     */
    public void addTempExcludeUrl(String url) {
        tempExcludeUrls.add(url);
    }

    /**
     * Returns the cached location at most once, then clears it; with no cache it computes one from
     * the response.
     */
    public URI getLocationURI(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
        if(location!=null) {
            URI tmp = this.location;
            this.location = null;
            return tmp;
        } else {
            return super.getLocationURI(request, response, context);
        }
        
    }
    
    private void cacheLocation(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
        location = super.getLocationURI(request, response, context);
    }
    
    private void clearCache(HttpContext context) {
        location = null;
    }
}
