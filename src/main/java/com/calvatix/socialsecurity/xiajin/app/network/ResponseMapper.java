package com.calvatix.socialsecurity.xiajin.app.network;

import com.calvatix.socialsecurity.module_common.api.ResponseUnwrapper;

/**
 * Maps a ResponseEntity to its data; a refusal by the server becomes an error.
 */
public class ResponseMapper<T> extends ResponseUnwrapper<T> {
}
