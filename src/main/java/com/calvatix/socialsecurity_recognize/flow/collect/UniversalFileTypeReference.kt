/*
 * Keeps the generic UniversalFile type so Jackson can parse upload responses into it.
 */
package com.calvatix.socialsecurity_recognize.flow.collect

import com.fasterxml.jackson.core.type.TypeReference
import com.calvatix.socialsecurity.module_common.bean.UniversalFile

class UniversalFileTypeReference : TypeReference<UniversalFile>()
