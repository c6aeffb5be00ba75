package com.inet.usersandgroups.api.takeout;

import com.inet.annotations.InternalApi;
import com.inet.usersandgroups.api.user.UserAccount;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Used to return data for a specific topic provided by the {@link UserAccount}. This interface must be implemented in
 * order to return custom user data. It should return null or an empty list, if no data is to be returned.
 * <ul>
 * <li>Example:</li>
 * 
 * <pre>
 * public class TestTakeoutDataProvider implements TakeoutDataProvider
 * {
 *     private int priority;
 * 
 *     public TestTakeoutDataProvider( int priority )
 *     {
 *         this.priority = priority;
 *     }
 * 
 *     public List&lt;TakeoutData&gt; getTakeoutData( &#64;Nonnull com.inet.usersandgroups.api.user.UserAccount user )
 *     {
 *         TakeoutGroup takeoutGroup = new TestTakeoutGroup( priority );
 *         List&lt;TakeoutDataEntry&gt; entries = Arrays.asList( new TextTakeoutDataEntry(&quot;Test Entry 1&quot;, &quot;1&quot;), new TextTakeoutDataEntry(&quot;Test Entry 2&quot;, &quot;2&quot;) );
 * 
 *         return Arrays.asList( new TakeoutData( &quot;Test Data&quot;, takeoutGroup, entries, this.priority ) );
 *     }
 * 
 *     public int getPriority()
 *     {
 *         return this.priority;
 *     }
 * 
 *     public void setPriority( int priority )
 *     {
 *         this.priority = priority;
 *     }
 * }
 * </pre>
 * 
 * </ul>
 */
@InternalApi
public interface TakeoutDataProvider
{

    /**
     * This method will be called when data exports for user data are executed. The implementation should either
     * return null or an empty list, if no data is present.
     * 
     * @param user - {@link UserAccount} used to read data information from. May not be null
     * @see TakeoutData
     */
    @Nullable
    List<TakeoutData> getTakeoutData( @Nonnull UserAccount user );

    /**
     * @return the priority of the provider. The lower, the higher it is sorted to the top
     */
    int getPriority();

}
