package com.inet.search.tokenizers;

import com.inet.shared.search.SearchConstants;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Email tokenizer with two modes. <br>
 * If in mode 1 all send the value is used as a token. Without replacements or other substitutions.<br>
 * If mode 3 is set the email is split at all occurrence of '.' and '@'
 */
public class EmailAddressTokenizer implements SearchTokenizer {

    @Override
    public Set<String> tokens(@Nullable Object value, int type) {
        if (value == null) {
            return Collections.emptySet();
        }
        Set<String> result = new HashSet<>();
        String userString = value.toString().toLowerCase();
        for (String u : userString.split(";|,")) {
            u = u.trim();
            if (u.isEmpty()) {
                continue;
            }
            switch (type) {
                case 1:
                    // full usage of email as token
                    break;

                case 3:
                    // we have to split all parts of the email adress
                    for (String keyword : u.split("@")) {
                        keyword = keyword.trim();
                        result.add(keyword);
                        for (String submail : keyword.split("\\.")) {
                            for (String mtoken : SearchConstants.TEXT_TOKENIZER_SPLIT_PATTERN.split(submail)) {
                                result.add(mtoken);
                            }
                        }
                    }
                    break;

                default:
                    // other modes produce no tokens
                    continue;
            }
            result.add(u);
        }
        return result;
    }

}
