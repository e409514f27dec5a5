// Stand-in for Firebase's KTX entry point com.google.firebase.ktx.Firebase (cloud service, none here): the object the KTX extensions hang on.
package com.google.firebase.ktx

object Firebase
