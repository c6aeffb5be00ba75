package com.inet.lib.util;

import com.inet.annotations.InternalApi;
import com.inet.cache.MemoryStoreMap;
import com.inet.logging.LogManager;
import com.inet.plugin.ServerPluginManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;

/**
 * Functions used for networking. Give access to things like the local host name.
 *
 */
@InternalApi
public class NetworkFunctions
{
    private static InitialDirContext dirContext;

    private static MemoryStoreMap<Object, Object> cache;

    /**
     * @return a initial DNS directory context
     * @throws NamingException
     */
    private static InitialDirContext getDirContext() throws NamingException
    {
        // Created lazily and shared by all callers without synchronization; concurrent first calls
        // may each build a context, and the last one assigned is kept.
        if (dirContext == null)
        {
            Properties env = new Properties();
            env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
            // One retry keeps a missing or slow DNS server from blocking callers for long.
            env.put("com.sun.jndi.dns.timeout.retries", "1");
            dirContext = new InitialDirContext(env);
        }
        return dirContext;
    }

    /**
     * Returns the Domain Name Servers of the DNS directory context.
     * 
     * @return set with the host names of the servers
     */
    @Nonnull
    public static Set<String> getDnsServers()
    {
        try
        {
            InitialDirContext dir = getDirContext();
            Object provUrl = dir.getEnvironment().get("java.naming.provider.url");
            // Without a provider URL the JNDI DNS provider has no listed servers, so the result is
            // empty rather than an error.
            if (provUrl == null)
                return Collections.emptySet();
            Set<String> ret = new HashSet<String>();
            String[] entries = provUrl.toString().split(" ");
            for (String e : entries)
            {
                if (e.startsWith("dns://"))
                    ret.add(getCanonicalHostName(e.substring(6)));
            }
            return ret;
        }
        catch (NamingException e)
        {
            // ignore
        }
        return Collections.emptySet();
    }

    /**
     * Reads the canonical host name for a specified host name.
     * 
     * @param host the host name
     * @return the canonical host name
     */
    public static String getCanonicalHostName(@Nonnull String host)
    {
        String cachedValue = getCached(host);
        if (cachedValue != null)
            return cachedValue;

        final InetAddress[] inetaddresses;
        try
        {
            inetaddresses = InetAddress.getAllByName(host);
        }
        catch (UnknownHostException e1)
        {
            // An unresolvable host is returned unchanged and is not cached, so the next call tries
            // again.
            return host; // can not parse this host => no canonical name possible
        }
        // resolve the canonical host name using a manual DNS reverse lookup
        for (InetAddress inetaddress : inetaddresses)
        {
            String name;
            try
            {
                name = lookupReverseName(inetaddress);
                return putCached(host, name);
            }
            catch (NameNotFoundException e)
            {
                // name not found...
            }
            catch (NamingException e)
            {
                // other problems, maybe DNS timeout, no configuration...
                LogManager.getConfigLogger().debug(e);
            }
        }
        // use the default InetAddress of Java as last chance
        return putCached(host, inetaddresses[0].getCanonicalHostName());
    }

    /**
     * Reads a host name for a specified internet address.
     * 
     * @param inetaddress the internet address
     * @return the host name
     */
    public static String getCanonicalHostName(InetAddress inetaddress)
    {
        String cachedValue = getCached(inetaddress);
        if (cachedValue != null)
            return cachedValue;

        try
        {
            String name = lookupReverseName(inetaddress);
            return putCached(inetaddress, name);
        }
        catch (NameNotFoundException e)
        {
            // no reverse record => we can lookup the name from the given address
        }
        catch (NamingException e)
        {
            // other problems, maybe DNS timeout, no configuration...
            LogManager.getConfigLogger().debug(e);
        }
        // Java's own resolution is the fallback, and its result is cached just like a DNS answer.
        return putCached(inetaddress, inetaddress.getCanonicalHostName());
    }

    /**
     * Reads a host name for the given internet address from DNS using a reverse lookup.
     * 
     * @param inetaddress
     * @return the DNS name
     * @throws NamingException if the DNS name could not be resolved, then a
     *         {@link javax.naming.NameNotFoundException} is thrown
     */
    private static String lookupReverseName(InetAddress inetaddress) throws NamingException
    {
        String name;
        // get the reverse address
        byte[] adr = inetaddress.getAddress();
        StringBuilder ipstring = new StringBuilder();
        if (inetaddress instanceof Inet4Address)
        {
            for (int i = adr.length - 1; i >= 0; i--)
                ipstring.append(adr[i] & 0xff).append('.');
            ipstring.append("in-addr.arpa.");
        }
        else
        {
            // Each IPv6 byte is written as one hex number without leading zero, e.g. 0x0a gives
            // "a" and 0xab gives "ab", not one nibble per label.
            for (int i = adr.length - 1; i >= 0; i--)
                ipstring.append(Integer.toHexString(adr[i] & 0xff)).append('.');
            ipstring.append("ip6.arpa.");
        }
        {
            // start a DNS reverse lookup on the reverse address to get the host name
            final InitialDirContext ctx = getDirContext();
            String[] attributes = { "PTR" };
            Attribute attribute = ctx.getAttributes(ipstring.toString(), attributes).get("PTR");
            if (attribute == null)
            {
                // A missing PTR attribute is reported the same way as an unknown name, so callers
                // treat both as "no reverse record".
                throw new NameNotFoundException();
            }
            name = (String)attribute.get();
            // cut '.' at end
            return name.substring(0, name.length() - 1);
        }
    }

    /**
     * Get the address of the local host.
     * 
     * @return the address object
     * @throws UnknownHostException if the lookup of the host from java.net.InetAddress does not work
     */
    private static final InetAddress getLocalInetAddress() throws UnknownHostException
    {
        InetAddress cachedValue = getCached(InetAddress.class);
        if (cachedValue != null)
            return cachedValue;
        InetAddress host = InetAddress.getLocalHost();
        return putCached(InetAddress.class, host);
    }

    /**
     * One cache holds host strings, InetAddress objects and the InetAddress class as keys; the
     * cast to T is unchecked, so each key kind must always be stored with the same value type.
     */
    private static <T> T getCached(Object key)
    {
        return cache != null ? (T)cache.get(key) : null;
    }

    private static <T> T putCached(Object key, T value)
    {
        if (cache == null)
        {
            // Until the core plugin id is known, values pass through uncached, so every call
            // repeats the DNS query until the cache can be created.
            if (ServerPluginManager.getInstance().getCorePluginId() == null)
                return value;

            cache = new MemoryStoreMap<>();
            // Entries expire after 5 * 60 = 300 seconds, so a changed DNS record shows up within
            // five minutes.
            cache.setTimeout(5 * 60, true);
        }
        cache.put(key, value);
        return value;
    }

    /**
     * Read the local DNS host name.
     * 
     * @return the DNS host name
     */
    public static String getLocalHostName()
    {
        try
        {
            return getLocalInetAddress().getHostName();
        }
        catch (UnknownHostException e)
        {
            // the lookup failed so we have to start with the exception...
            LogManager.getConfigLogger().error(e);
            return getHostFromException(e);
        }
    }

    /**
     * Read the local DNS host name, but resolve DNS aliases (CNAME) if available.
     * 
     * @return the original DNS host name
     */
    public static String getCanonicalLocalHostName()
    {
        try
        {
            return getLocalInetAddress().getCanonicalHostName();
        }
        catch (UnknownHostException e)
        {
            // the lookup failed so we have to start with the exception...
            LogManager.getConfigLogger().error(e);
            return getHostFromException(e);
        }
    }

    /**
     * Read the local {@link InetAddress} of the DNS host name.
     * 
     * @return the {@link InetAddress}
     */
    public static InetAddress getLocalHost()
    {
        try
        {
            return getLocalInetAddress();
        }
        catch (UnknownHostException e)
        {
            // the lookup failed so we have to start with the exception...
            LogManager.getConfigLogger().error(e);
            try
            {
                // The failing host name is often still usable, since the exception message usually
                // names it.
                return InetAddress.getByName(getHostFromException(e));
            }
            catch (UnknownHostException ex)
            {
                // cant use the local host name too, so last option is fixed to the loop-back addresses
                LogManager.getConfigLogger().error(e);
                // The loopback address is the final result, so this method never returns null and
                // never throws UnknownHostException.
                return InetAddress.getLoopbackAddress();
            }
        }
    }

    /**
     * Reads the unknown host from an exception.
     * 
     * @param e the exception
     * @return host or localhost if host could not read
     */
    private static String getHostFromException(@Nonnull UnknownHostException e)
    {
        String host = e.getMessage();
        if (host != null)
        {
            // the host name may be included in the message before a ':'
            int index = host.indexOf(':');
            // Only text before the first ':' is kept; an index of 0 leaves the message whole and
            // it is then checked as is.
            if (index > 0)
                host = host.substring(0, index);
            // if a space is in, it is a text and not a valid host name
            if (!StringFunctions.isEmpty(host) && host.indexOf(' ') < 0)
                return host;
        }
        // Used when the message is missing, empty, or reads as prose because it contains a space.
        return "localhost";
    }

}
